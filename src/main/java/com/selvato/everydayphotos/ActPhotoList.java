/*
 * Shows the photos of one group in a sectioned grid and lets the user open, add or delete them.
 * onCreate reads the group id from the launching intent and the saved sort and section settings,
 * and every reload goes through setPhotoItem, which queries the Photos table and builds the grid's
 * item list with header rows and padding. Edit mode and the current selection live in static
 * fields of MdlCmn that other code shares, and setEditMode resets both. Gallery picks come back
 * through onActivityResult, are downscaled by createPreview and are handed to ClsAddPhotoDlg,
 * whose callback reloads the grid.
 */
package com.selvato.everydayphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selvato.adview.AdView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Serves as the listener for the three buttons and for grid taps and long presses, telling the
 * buttons apart by view id in onClick.
 */
public class ActPhotoList extends Activity implements 
	View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	//定数
	private static final int REQUEST_GALLERY = 0;
	/**
	 * SEC_TYPE values are stored in preferences under key_sectiontype, so renumbering them changes
	 * how saved choices are read back.
	 */
	private final int SEC_TYPE_YEARLY = 0;
	private final int SEC_TYPE_MONTHLY = 1;
	private final int SEC_TYPE_DAILY = 2;
	/**
	 * Column counts used when no key_colland or key_colport preference has been stored.
	 */
	private final int NUM_COLUMNS_LAND = 5;
	private final int NUM_COLUMNS_PORT = 3;
	
	//変数
	private long mRcvGrpId = 0;
	/**
	 * mSortType and mSecType mirror the stored preferences and are passed into every setPhotoItem
	 * call.
	 */
	private int mSortType = 0;
	private int mSecType = 0;
	/**
	 * Must equal the grid's column count, because setPhotoItem pads each section to a multiple of
	 * it.
	 */
	private int mNumColumns = NUM_COLUMNS_LAND;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_list);
		
		//共通モジュール初期化
		MdlCmn.checkOptions(this);		

		//広告設定
		AdView adview = (AdView)findViewById(R.id.adview_photo_list);
		if(MdlCmn.optAdfreeFlg){			
			adview.setVisibility(View.GONE); //非表示
		} else {			
			adview.setAdUrl("http://ads.example/Ads/EverydayPhotos.html");
			adview.loadAd();
		}
		
		//IntentからグループID受け取り
		Intent i = getIntent();
		// Becomes -1 when the extra is missing. The same id selects the rows, supplies the group
		// title and, cast to int, picks the notification to cancel.
		mRcvGrpId = i.getLongExtra("intent_key_groupid", -1); //デフォルト値：-1
		
		//共有設定読込
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		mSortType = pref.getInt("key_sorttype", MdlCmn.SORT_DATE_DESC);
		mSecType = pref.getInt("key_sectiontype", SEC_TYPE_MONTHLY);
		
		//グリッド対象の写真アイテムを設定
		setPhotoItem(mRcvGrpId, mSortType, mSecType); //ソートタイプ、セクションタイプ

		//列数を取得（縦横）
		Configuration conf = getResources().getConfiguration(); //現在のを取得
		// Orientation is checked only here, so the count chosen stays until onCreate runs again.
		if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mNumColumns = pref.getInt("key_colland", NUM_COLUMNS_LAND); //設定値を取得(横)
		} else {
			mNumColumns = pref.getInt("key_colport", NUM_COLUMNS_PORT); //設定値を取得(縦)
		}
		
		//画面項目初期化
		TextView txtGroupName = (TextView)findViewById(R.id.txtGroupName);
		SectionableGridView gvPhotos = (SectionableGridView)findViewById(R.id.gvPhotos);
		ImageButton btnLauncheCam = (ImageButton)findViewById(R.id.btnLauncheCam);
		ImageButton btnAddPhoto = (ImageButton)findViewById(R.id.btnAddPhoto);
		ImageButton btnDelPhoto = (ImageButton)findViewById(R.id.btnDelPhoto);
		
		//プロパティ設定
		txtGroupName.setText(MdlCmn.getGroupName(this, mRcvGrpId));
		gvPhotos.setOnItemClickListener(this);
		gvPhotos.setOnItemLongClickListener(this);
		gvPhotos.setNumColumns(mNumColumns);

		//ボタンのクリックリスナー
		btnLauncheCam.setOnClickListener(this);
		btnAddPhoto.setOnClickListener(this);
		btnDelPhoto.setOnClickListener(this);
		
		//編集モード
		setEditMode(false);

		 //展開アイコンを消す
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Cancels any notification whose id equals the group id cast to int.
		notificationManager.cancel((int)mRcvGrpId);
	}

	@Override
	public void onResume(){
			// Reloads on every return, so changes made while another activity was in front show up
			// here.
			setPhotoItem(mRcvGrpId, mSortType, mSecType); //ソートタイプ、セクションタイプ
		super.onResume();
	}
	
	protected void onDestroy() {
		//広告終了	
		if(!MdlCmn.optAdfreeFlg){
			AdView adview = (AdView)findViewById(R.id.adview_photo_list);
			adview.destroy();
		}
		super.onDestroy();
	}
	
	//メニュー作成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_photo_list, menu);
		return true;
	}
	//メニュー選択
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled branch stores the choice and reloads the grid; returning true marks every
		// item, unknown ids included, as handled.
		switch (item.getItemId()) {
			case R.id.mnuSortDateAsc: //日付昇順
				changeSortType(MdlCmn.SORT_DATE_ASC);
				break;
			case R.id.mnuSortDateDesc: //日付降順
				changeSortType(MdlCmn.SORT_DATE_DESC);
				break;
			case R.id.mnuSecYearly: //区切り：年単位
				changeSectionType(SEC_TYPE_YEARLY);
				break;
			case R.id.mnuSecMonthly: //区切り：月単位
				changeSectionType(SEC_TYPE_MONTHLY);
				break;
			case R.id.mnuSecDaily: //区切り：日単位
				changeSectionType(SEC_TYPE_DAILY);
				break;
		}
		return true;
	}
	
	/* 戻るボタン・メニューボタンの処理 */
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event){
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){ //メニューボタン
			// On menu key down edit mode is left, but the event still reaches super below, so the
			// options menu opens as usual.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				//編集モード中の場合、編集モード解除
			    if(MdlCmn.blnEditMode) setEditMode(false);
			}
		}  else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){ //戻るボタン
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(MdlCmn.blnEditMode){
					//編集モード解除
					setEditMode(false);
				 }else{
					//メイン画面へ戻る
					Intent intent = new Intent(this, ActMain.class);
					startActivity(intent);
					finish(); //アクティビティ破棄 
				}
				// Returning false on back key down skips super, so the default back handling does
				// not run for that event.
				return false;
			 }
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLauncheCam: // カメラ起動
				Intent intent = new Intent(this, ActCamera.class);
				intent.putExtra("intent_key_groupid", mRcvGrpId); // グループID渡す
				startActivity(intent);
				break;
			case R.id.btnAddPhoto: // ギャラリーから写真を追加
				// Asks any app that can supply image content; the pick returns to onActivityResult
				// under REQUEST_GALLERY.
				Intent intent2 = new Intent();
	             intent2.setType("image/*");
	             intent2.setAction(Intent.ACTION_GET_CONTENT);
	             startActivityForResult(intent2, REQUEST_GALLERY);
				break;
			case R.id.btnDelPhoto: // 写真を削除
				if(MdlCmn.selectedPhotos.size() > 0){
					// The shared selection list itself is passed, not a copy, and it is cleared
					// after a successful delete.
					showDelPhotoDlg(MdlCmn.selectedPhotos); //確認ダイアログ表示
				}else{
					Toast.makeText(this, R.string.select_items, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ClsPhotoItem selectedItem = (ClsPhotoItem)parent.getItemAtPosition(position);
		if(MdlCmn.blnEditMode){
			CheckBox cb;
			// ID_CHK_BOX is a tap on the check box, passed on by the adapter. There the tapped view
			// is the CheckBox itself and its state is read as is, not toggled here.
			if(id == MdlCmn.ID_CHK_BOX){ //セクションバータップ
				cb = (CheckBox)v;
			}else{
				cb = (CheckBox)v.findViewById(R.id.cbSelectPhoto);
				cb.setChecked(!cb.isChecked());
			}

			//同じアイテムをリストからはずす
			if(!cb.isChecked()){ //アイテムからはずれた
				// Unchecking removes only the first entry whose id matches, comparing ids rather
				// than object identity.
				for(int i = 0; i < MdlCmn.selectedPhotos.size(); i++){
					if(MdlCmn.selectedPhotos.get(i).id == selectedItem.id){
						MdlCmn.selectedPhotos.remove(i);
						break;
					}
				}
			}else{ //アイテムが追加された
				// Checking appends without looking for an existing entry.
				MdlCmn.selectedPhotos.add(selectedItem);
			}
		}else{
			// Outside edit mode a tap opens ActPhotos with the photo id and group id.
			Intent intent = new Intent(this, ActPhotos.class);
			intent.putExtra("intent_key_photoid", selectedItem.id);
			intent.putExtra("intent_key_groupid", selectedItem.groupId);
			startActivity(intent);
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		ClsPhotoItem selectedItem = (ClsPhotoItem)parent.getItemAtPosition(position);

		//編集モード設定
		boolean blnFocus = false;
		// A long press acts only outside edit mode. setEditMode runs first because it clears the
		// selection, and only then is the pressed item added as the first selected photo.
		if(!MdlCmn.blnEditMode){
			setEditMode(true);
			MdlCmn.selectedPhotos.add(selectedItem);

			//イベント処理済み
			blnFocus = true;
		}
		// True consumes the press; false leaves the event unconsumed for the grid's normal
		// handling.
		return blnFocus;
	}
	
	@Override
    protected void onActivityResult( //ギャラリーからイメージ選択後に実行される処理
            int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GALLERY: // ギャラリーから選択
                if (resultCode == RESULT_OK) {
                	//イメージサイズ調整しプレビュー作成
                	Bitmap bmp = createPreview(data.getData());
       			 	if(bmp != null){
	             		ClsAddPhotoDlg addPhotoDlg = new ClsAddPhotoDlg(this, mRcvGrpId, bmp); 
	                   	// The listener reloads the grid once the dialog reports that a photo was
	                   	// added.
	                   	addPhotoDlg.setOnAddedListener(new ClsAddPhotoDlg.OnAddedListener(){
	                        public void onAdded(){
	                			setPhotoItem(mRcvGrpId, mSortType, mSecType); //ソートタイプ、セクションタイプ
	                        }
	                    });       
	                	addPhotoDlg.show();  //イメージを日付追加処理へ渡す(ダイアログ表示)
       			 	}else{
       			 		Toast.makeText(this, R.string.failed_to_load_image, Toast.LENGTH_SHORT).show();
       			 	}
                }
                break;
        }
    }
		
    /**
     * Decodes the image at uri in stages so a large file is never decoded at full size: bounds
     * only, then a subsampled bitmap, then a final shrink so the longer side is at most
     * SIZE_PHOTO. Any exception is logged and null is returned.
     */
    private Bitmap createPreview(Uri uri){
         float scale = 1.0f;
         Bitmap bmp = null;
        try{
            //イメージサイズ取得
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
            // returned.
            opt.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opt);
            in.close();

            //ある程度大きさを落とす
            if(opt.outWidth > opt.outHeight){
                // inSampleSize is the longer side divided by SIZE_PHOTO, rounded down.
                // BitmapFactory treats values under 1 as 1 and rounds others down to a power of
                // two, so an image 5 times the limit gets 5, is decoded at 4 and is left about
                // 1.25 times the limit.
                opt.inSampleSize = (int)Math.floor(opt.outWidth / MdlCmn.SIZE_PHOTO);
            } else {
                opt.inSampleSize = (int)Math.floor(opt.outHeight / MdlCmn.SIZE_PHOTO);
            }
            opt.inJustDecodeBounds = false;

            //イメージサイズを必要な大きさに調整
            in = getContentResolver().openInputStream(uri);
            Bitmap bmpWork = BitmapFactory.decodeStream(in, null, opt);
            in.close();

            if(bmpWork.getWidth() > bmpWork.getHeight()){
                // scale is the limit over the longer decoded side; at 1.25 times the limit it
                // comes to 0.8.
                scale = MdlCmn.SIZE_PHOTO / bmpWork.getWidth();
            } else {
                scale = MdlCmn.SIZE_PHOTO / bmpWork.getHeight();
            }
            Matrix mtr = new Matrix();
            // Images already within the limit keep an identity matrix, so they are never enlarged.
            if (scale < 1.0f) {
                mtr.postScale(scale, scale); // 縮小のみ
            }
            bmp = Bitmap.createBitmap(bmpWork, 0, 0, bmpWork.getWidth(), bmpWork.getHeight(), mtr, false);
            // createBitmap can return the source itself when nothing changes, so bmpWork is
            // recycled only when a new bitmap was made.
            if(!bmp.equals(bmpWork)) {
            	bmpWork.recycle();
            }
        }
        catch(Exception e){
        	e.printStackTrace();
        }
    return bmp;
    }
	
	/**
     * 編集モードの設定
     */
	private void setEditMode(boolean blnSetEditMode){
		// Entering and leaving edit mode both clear the shared selection, so a caller that wants a
		// preselected item must add it afterwards.
		MdlCmn.blnEditMode = blnSetEditMode;

		//選択状態クリア
		MdlCmn.selectedPhotos.clear();

		//カメラ・追加・削除のボタン制御
		ImageButton btnLauncheCam = (ImageButton)findViewById(R.id.btnLauncheCam);
		ImageButton btnAddPhoto = (ImageButton)findViewById(R.id.btnAddPhoto);
		ImageButton btnDelPhoto = (ImageButton)findViewById(R.id.btnDelPhoto);
		if(blnSetEditMode){
			btnLauncheCam.setVisibility(View.GONE);
			btnAddPhoto.setVisibility(View.GONE);
			btnDelPhoto.setVisibility(View.VISIBLE);
		}else{
			btnLauncheCam.setVisibility(View.VISIBLE);
			btnAddPhoto.setVisibility(View.VISIBLE);
			btnDelPhoto.setVisibility(View.GONE);
		}

		//全リスト項目チェック状態解除
		GridView gv = (GridView)findViewById(R.id.gvPhotos);
		// Redraws every cell so the check boxes follow the cleared selection.
		gv.invalidateViews();
	}
		
	//対象グループIDの写真データを取得
	private void setPhotoItem(long grpId, int sortType, int secType) {
		int itemNum = 0;
		// Starting empty makes the first photo always open a section, since getSectionName never
		// returns an empty string.
		String befSectionName = "";

		GridView gv = (GridView)findViewById(R.id.gvPhotos);

		//00.1 DB接続
		ClsDBOpenHelper dbHelper = new ClsDBOpenHelper(this);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = dbHelper.getReadableDatabase();

			//01.SQL発行
			String strSql = "SELECT id, groupId, year, month, day, fileName FROM Photos WHERE groupId=" + grpId;
			// Rows are ordered by the date column only; any sort value other than SORT_DATE_ASC
			// gives descending order.
			if(sortType == MdlCmn.SORT_DATE_ASC){ //日付昇順
				strSql += " ORDER BY date ASC";
			} else { //日付降順
				strSql += " ORDER BY date DESC";
			}
			
			//02.データ設定
			//イメージテーブルからデータ取得
			ArrayList<Object> photos = new ArrayList<Object>();
			ClsPhotoAdapter photoAdp = new ClsPhotoAdapter(this, photos);
			cursor = db.rawQuery(strSql, null);
			ClsPhotoItem photo;
			String sectionName;
			if (cursor.moveToFirst()) {
	            do {
	            	photo = new ClsPhotoItem();
	            	photo.id = cursor.getLong(cursor.getColumnIndex("id"));
	            	photo.groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
	            	photo.year = cursor.getInt(cursor.getColumnIndex("year"));
	            	photo.month = cursor.getInt(cursor.getColumnIndex("month"));
	            	photo.day = cursor.getInt(cursor.getColumnIndex("day"));
	            	photo.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
	            	
	            	//セクション表示の必要有無
	            	sectionName = getSectionName(secType, photo.year, photo.month, photo.day);
					if(!sectionName.equals(befSectionName)){
		            	befSectionName = sectionName;

		            	//前のセクションのスペース埋め文字列をセット
		            	int spaceNum = mNumColumns - (itemNum % mNumColumns);
		            	if(spaceNum != mNumColumns){
		            		for(int i = 0; i < spaceNum; i++){
		            			photos.add(null); //スペース埋め対象は「null」を設定
		            		}
		            		itemNum += spaceNum;
		            	}
		            	
		            	//セクションの最初の列に項目名文字列をセット
		            	for(int i = 0; i < mNumColumns; i++){
		            		photos.add(sectionName);
		            	}
		            	itemNum += mNumColumns; //項目名文字列分の数加算
					}
					photos.add(photo); //写真情報
					itemNum++;
	        	} while (cursor.moveToNext());
	        }
			
			//対象データをグリッドに反映
			gv.setAdapter(photoAdp);
		}
		catch(Exception e){
			// On failure the grid keeps its previous adapter.
			e.printStackTrace();
		}
		//カーソル・db明示的に閉じる
	 	if(cursor != null) cursor.close();
	 	if(db != null) db.close();
	}
	
	/**
     * 写真を削除
     */
	 private boolean deletePhoto(ArrayList<ClsPhotoItem> delPhotos){
		// Deletes each photo's row, then its thumbnail and full file in the group's folders, all
		// inside one transaction. If any step throws, a toast is shown, false is returned and the
		// transaction is never marked successful, so endTransaction rolls back the row deletes.
		boolean blnRet = true;
		
		//00.1 DB接続
		ClsDBOpenHelper dbHelper = new ClsDBOpenHelper(this);
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			
			//01.トランザクション
			try{
				//トランザクション内で行いたい処理
				ClsPhotoItem delItem;
				for(int i = 0; i < delPhotos.size(); i++) {
					delItem = delPhotos.get(i);

					//レコード削除
					String[] args = { String.valueOf(delItem.id) };
					db.delete("Photos", "id = ?", args);
					
					//サムネイル削除
					if(blnRet) {
						// The path is PATH_THUMBS, then the group id, then the file name; a
						// missing file is skipped rather than treated as an error.
						String delThumbPath = MdlCmn.PATH_THUMBS + "/" + String.valueOf(delItem.groupId) + "/" + delItem.fileName;
		        	 	File delThumbFile = new File(delThumbPath);
		        	 	if(delThumbFile.exists()){ MdlCmn.deleteFile(delThumbFile); }
					}
	        	 	
					//ファイル削除
					if(blnRet){
						String delPhotoPath = MdlCmn.PATH_PHOTOS + "/" + String.valueOf(delItem.groupId) + "/" + delItem.fileName;
			        	File delPhotoFile = new File(delPhotoPath);
			        	if(delPhotoFile.exists()){ MdlCmn.deleteFile(delPhotoFile); }
					}
		        }
				// Reached only when every item was processed without an exception.
				db.setTransactionSuccessful();

			} catch (Exception e) {
	     		blnRet = false;
				Toast.makeText(this, R.string.failed_to_delete, Toast.LENGTH_SHORT).show();
			} finally {
				//終了処理
				db.endTransaction();
			} 
		} catch (Exception e) {
     		blnRet = false;
			Toast.makeText(this, R.string.failed_to_delete, Toast.LENGTH_SHORT).show();
		} 
		//DB明示的に閉じる
 		if(db != null) db.close();

		return blnRet;
	}
	 	
	/**
	 * Deletes only when Yes is chosen. After a successful delete the selection is cleared and the
	 * grid reloaded, while edit mode stays on.
	 */
	private void showDelPhotoDlg(final ArrayList<ClsPhotoItem> delPhotos) {
		//確認ダイアログ表示
 		new AlertDialog.Builder(this)
        .setTitle(R.string.delete)
        .setMessage(R.string.sure)
        .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int whichButton){
            	//はい
            	//該当レコード削除（写真・サムネイル削除含む）
            	boolean ret = deletePhoto(delPhotos);
            	if(ret) {
            		//選択解除・リスト再表示
		    		MdlCmn.selectedPhotos.clear();
		    		setPhotoItem(mRcvGrpId, mSortType, mSecType); //ソートタイプ、セクションタイプ
            	}
            }
        })
        .setNegativeButton(R.string.no,null)
        .show();
	}

	/**
	 * commit writes synchronously, so the choice is stored before the reload.
	 */
	private void changeSortType(int sortType) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		mSortType = sortType;
		edit.putInt("key_sorttype", mSortType);
		edit.commit();
		setPhotoItem(mRcvGrpId, mSortType, mSecType); //ソートタイプ、セクションタイプ
	}
	
	private void changeSectionType(int secType) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		mSecType = secType;
		edit.putInt("key_sectiontype", mSecType);
		edit.commit();
		setPhotoItem(mRcvGrpId, mSortType, mSecType); //ソートタイプ、セクションタイプ
	}
	
	/**
	 * Builds the header label. Month and day are not zero-padded, and any secType other than
	 * yearly or monthly falls back to the daily form.
	 */
	private String getSectionName(int secType, int year, int month, int day){
		String sectionName;
		if(secType == SEC_TYPE_YEARLY){ //年
			sectionName = "" + year;
		} else if(secType == SEC_TYPE_MONTHLY) { //月
			sectionName = year + "/" + month;
		} else { //日
			sectionName = year + "/" + month + "/" + day;
		} 
    return sectionName;
	}
}
