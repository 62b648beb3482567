/*
 * Lets the user pick a date and time for an already captured bitmap and saves it into a group. The
 * constructor builds the dialog with a placeholder OK button, and show must then be called, since
 * it replaces that button's handler so that a rejected entry leaves the dialog open. On OK the
 * chosen time is checked against the present and against existing photos of the group, and only a
 * save calls the OnAddedListener and closes the dialog.
 */
package com.selvato.everydayphotos;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class ClsAddPhotoDlg {
	private AlertDialog      mAddDlg        = null;
	private OnAddedListener  mOnAddedListener = null;
	private Context          mContext  = null;
	private DatePicker       mdpAddDate= null;
	private TimePicker       mtpAddTime= null;
	private long             mGrpId    = 0;
	private Bitmap           mBmp      = null;

	public interface OnAddedListener {
		public void onAdded();
	}
	/************************************************************************************
	 * Constructor
	 ************************************************************************************/
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ClsAddPhotoDlg(Context context, long groupId, Bitmap bmp) {
		View vDlg = LayoutInflater.from(context).inflate(R.layout.dlg_add_photo, null);
		final ImageView    imgAddImage = (ImageView)vDlg.findViewById(R.id.imgAddImage);
		mdpAddDate = (DatePicker)vDlg.findViewById(R.id.dpAddDate);
		mtpAddTime = (TimePicker)vDlg.findViewById(R.id.tpAddTime);

		mContext   = context;
		mGrpId = groupId;
		mBmp   = bmp;

		imgAddImage.setImageBitmap(mBmp);
		// setCalendarViewShown exists only from API 11, which the TargetApi annotation and this
		// runtime check cover together.
		if (Build.VERSION.SDK_INT >= 11) {
			mdpAddDate.setCalendarViewShown(false);
		}
		mtpAddTime.setIs24HourView(true);

		// The OK button gets no listener here because AlertDialog creates its buttons only when
		// shown; show installs the real handler.
		mAddDlg = new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.add_photo)
		.setView(vDlg)
		.setPositiveButton(R.string.ok, null)
		.setNegativeButton(R.string.cancel, null)
		.create();
	}

	/************************************************************************************
	 * setOnAddedListener
	 ************************************************************************************/
	public void setOnAddedListener(OnAddedListener listener) {
		mOnAddedListener = listener;
	}
	/************************************************************************************
	 * show
	 ************************************************************************************/
	public void show() {
		mAddDlg.show();

	    // getButton only returns the button after the show call above, and a listener set this way
	    // keeps the dialog from closing on its own.
	    Button btnPositive = mAddDlg.getButton(DialogInterface.BUTTON_POSITIVE);
	    btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v)
		    {
				//--------------------------------------------------//
				// hide keyboard
				//--------------------------------------------------//
				mdpAddDate.clearFocus();
				mtpAddTime.clearFocus();

				//--------------------------------------------------//
				// get date/time
				//--------------------------------------------------//
				Calendar addTime = Calendar.getInstance();
				// DatePicker months are 0-based like Calendar's, so they pass straight through;
				// seconds are set to 0 while milliseconds keep the current value.
				addTime.set(mdpAddDate.getYear(), mdpAddDate.getMonth(), mdpAddDate.getDayOfMonth(),
						 mtpAddTime.getCurrentHour(),  mtpAddTime.getCurrentMinute(), 0);

				Calendar nowTime = Calendar.getInstance();
				// A time later than now is rejected with a toast and the dialog stays open.
				if (nowTime.compareTo(addTime)<0) {
					Toast.makeText(mContext, R.string.set_past_time, Toast.LENGTH_SHORT).show();
				}
				//--------------------------------------------------//
				// save picture
				//--------------------------------------------------//
				else {
					// A time already registered for this group is refused rather than saved twice.
					if (MdlCmn.isRegistered(mContext, mGrpId, addTime)) {
						Toast.makeText(mContext, R.string.already_exist, Toast.LENGTH_SHORT).show();
					}
					else {
						MdlCmn.savePic(mContext, mGrpId, addTime, mBmp, 0.0f);
						if (mOnAddedListener != null) {
							mOnAddedListener.onAdded();
						}

						// The dialog closes only after a save.
						mAddDlg.dismiss();
					}
				}
		    }
		});
	}
}
