/*
 * Binds group items to grid cells that show the last photo's thumbnail or a default icon, the
 * group name, a selection checkbox in edit mode, and an alarm icon otherwise. Selection lives in
 * MdlCmn.selectedGrpIds and the mode in MdlCmn.blnEditMode, so each bind reads them afresh. Taps
 * on the checkbox and the alarm icon are forwarded as item clicks on the parent GridView. They
 * carry MdlCmn.ID_CHK_BOX or MdlCmn.ID_IMG_ALARM as the id, so a single item listener can tell the
 * two apart.
 */
package com.selvato.everydayphotos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ClsGroupAdapter extends ArrayAdapter<ClsGroupItem> {
	private LayoutInflater mInflater;
	/**
	 * Decoded once in the constructor and shared by every cell whose group has no photo file.
	 */
	private Bitmap         mBmpDef = null;

	/************************************************************************************
	 * Constructor
	 ************************************************************************************/
	public ClsGroupAdapter(Context context, ArrayList<ClsGroupItem> array) {
		// Resource id 0 is fine because getView inflates item_group itself.
		super(context, 0, array);

		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBmpDef   = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_photo_brown);
	}

	/************************************************************************************
	 * getView
	 ************************************************************************************/
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;

		//--------------------------------------------------
		// create or reuse
		//--------------------------------------------------
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_group, null);
			holder = new ViewHolder();
			holder.imgThumb = (ImageView)convertView.findViewById(R.id.imgGroupThumb);
			holder.txtName  = (TextView)convertView.findViewById(R.id.txtName);
			holder.cbSelect = (CheckBox)convertView.findViewById(R.id.cbSelectGroup);
			holder.imgAlarm = (ImageView)convertView.findViewById(R.id.imgAlarm);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		ClsGroupItem item = getItem(position);

		//--------------------------------------------------
		// show thumbnail
		//--------------------------------------------------
		if (item.lastFileName == null) {
			holder.imgThumb.setImageBitmap(mBmpDef);
		}
		else {
			// Thumbnails follow the photo folder layout: group 3 with file a.jpg is read from
			// PATH_THUMBS/3/a.jpg.
			String thumbPath = MdlCmn.PATH_THUMBS + "/" + item.id + "/" + item.lastFileName;
			holder.imgThumb.setImageBitmap(BitmapFactory.decodeFile(thumbPath));
		}
		//--------------------------------------------------
		// show title
		//--------------------------------------------------
		holder.txtName.setText(item.name);
		//--------------------------------------------------
		// show check box
		//--------------------------------------------------
		holder.cbSelect.setChecked(false);
		// The box was unchecked just before, since a recycled cell keeps its old state; it is
		// checked only if this item's id is in the selection list.
		for (int i=0; i<MdlCmn.selectedGrpIds.size(); i++) {
			if (MdlCmn.selectedGrpIds.get(i).longValue()==item.id) {
				holder.cbSelect.setChecked(true);
			}
		}
		//--------------------------------------------------
		// event handler for check box
		//--------------------------------------------------
		if (MdlCmn.blnEditMode) {
			holder.cbSelect.setVisibility(View.VISIBLE);
			// A new listener is set on each bind so the captured position matches the item now
			// shown, not the one the recycled cell held before.
			holder.cbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((GridView)parent).performItemClick(v, position, MdlCmn.ID_CHK_BOX);
				}
			});
		}
		else {
			holder.cbSelect.setVisibility(View.GONE);
		}

		//--------------------------------------------------
		// show alarm
		//--------------------------------------------------
		if (MdlCmn.blnEditMode) {
			holder.imgAlarm.setVisibility(View.GONE);
		}
		else {
			holder.imgAlarm.setVisibility(View.VISIBLE);
			// An alarmEnabled of 0 shows the off icon; any other value shows the on icon.
			if (item.alarmEnabled==0) {
				holder.imgAlarm.setImageResource(R.drawable.ic_menu_alarm_off);
			}
			else {
				holder.imgAlarm.setImageResource(R.drawable.ic_menu_alarm_on);
			}
			// The casts to GridView require this adapter's parent to be a GridView.
			holder.imgAlarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((GridView)parent).performItemClick(v, position, MdlCmn.ID_IMG_ALARM);
				}
			});
		}

		return convertView;
	}
	/************************************************************************************
	 * ViewHolder
	 ************************************************************************************/
	static class ViewHolder {
		/**
		 * Cached child views of one cell, filled once at inflation.
		 */
		ImageView imgThumb;
		TextView  txtName;
		CheckBox  cbSelect;
		ImageView imgAlarm;
	}
}
