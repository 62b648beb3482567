/*
 * Fills a GridView from a mixed list. ClsPhotoItem entries become thumbnails read from
 * MdlCmn.PATH_THUMBS, String entries become hidden section cells, and null entries become blank
 * cells. The check state comes from MdlCmn.selectedPhotos and the checkbox visibility from
 * MdlCmn.blnEditMode. Both are read in each getView call, so changes show only when cells are
 * bound again. Only photo cells accept clicks.
 */
package com.selvato.everydayphotos;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 写真用カスタムアダプタ
 *
 */
public class ClsPhotoAdapter extends ArrayAdapter<Object>{
	
	/** レイアウトインフレータ */
	private LayoutInflater mInflater;
	
	/**
	 * コンストラクタ
	 * @param context		カレントアクティビティ
	 * @param array			配列
	 */
	public ClsPhotoAdapter(Context context, ArrayList<Object> array){
		super(context, 0, array);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View viewConvert, final ViewGroup parent){
		ViewHolder holder;
		View view = viewConvert;
		
		// ビューの初回インフレート時
		if(view == null){
			// xmlファイル(R.layout.item_photo)を元にViewを生成
			view = mInflater.inflate(R.layout.item_photo, null);
			// The holder is stored in the view's tag, so the child lookups run once for each
			// inflated view and not on every bind.
			holder = new ViewHolder();
			holder.txtSection = (TextView)view.findViewById(R.id.txtSection);
			holder.imgThumb = (SquareImageView)view.findViewById(R.id.imgThumb);
			holder.cbSelect = (CheckBox)view.findViewById(R.id.cbSelectPhoto);
			view.setTag(holder);
		}else{
			// 2回目以降はViewHolderから取得
			holder = (ViewHolder)view.getTag();
		}
		
		// ビュー作成
		Object item = getItem(position);
		if(item != null){
			if(item instanceof ClsPhotoItem){
				holder.txtSection.setVisibility(View.GONE);
				holder.imgThumb.setVisibility(View.VISIBLE);
				String thumbPath = MdlCmn.PATH_THUMBS + "/" + ((ClsPhotoItem)item).groupId + "/" + ((ClsPhotoItem)item).fileName;
				// The thumbnail is decoded in full, synchronously, on every bind; if the file
				// cannot be decoded the image is set to null.
				holder.imgThumb.setImageBitmap(BitmapFactory.decodeFile(thumbPath));
				// The checkbox is cleared first and then re-checked only if the photo's id is in
				// selectedPhotos, since a recycled view carries the old check.
				holder.cbSelect.setChecked(false);
				// Linear scan matching by id, so binding cost grows with the number of selected
				// photos.
				for(int i=0; i<MdlCmn.selectedPhotos.size(); i++){
					if(MdlCmn.selectedPhotos.get(i).id == ((ClsPhotoItem)item).id){
						holder.cbSelect.setChecked(true);
					}
				}
				if(MdlCmn.blnEditMode){
					holder.cbSelect.setVisibility(View.VISIBLE);
					// A checkbox tap is forwarded to the grid as an item click for this position,
					// with MdlCmn.ID_CHK_BOX as the id argument. This requires the adapter's
					// parent to be a GridView.
					holder.cbSelect.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							((GridView)parent).performItemClick(v, position, MdlCmn.ID_CHK_BOX);
						}
					});
				}else{
					holder.cbSelect.setVisibility(View.GONE);
				}
			}else if(item instanceof String){
				// The String's text is never bound; the cell only reserves space, since txtSection
				// is INVISIBLE rather than GONE.
				holder.txtSection.setVisibility(View.INVISIBLE);
				holder.imgThumb.setVisibility(View.GONE);
				holder.imgThumb.setImageBitmap(null);
				holder.cbSelect.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.txtSection.setVisibility(View.GONE);
			holder.imgThumb.setVisibility(View.INVISIBLE);
			holder.imgThumb.setImageBitmap(null);
			holder.cbSelect.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	@Override
	public boolean isEnabled(int position){
		Object item = getItem(position);
		// String and null entries return false, so section and blank cells cannot be clicked.
		return item instanceof ClsPhotoItem;
	}


	// ===========================================================
	// 内部クラス
	// ===========================================================

	/**
	 * リストアイテムの各ビューを保持するクラス
	 *
	 */
	static class ViewHolder{
		/** セクション用テキストビュー */
		TextView txtSection;
		/** イメージビュー */
		SquareImageView imgThumb;
		/** チェックボックス */
		CheckBox cbSelect;
	}

}
