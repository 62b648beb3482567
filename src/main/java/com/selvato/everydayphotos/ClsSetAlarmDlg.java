/*
 * Builds a dialog for one group's alarm, with an enable checkbox and a 24-hour time picker
 * prefilled from that group's row in Alarms. Pressing OK writes the chosen state back with
 * setAlarm, reschedules through ClsPhotoAlarmManager.setNextAlarm, then calls the optional
 * OnSetAlarmListener. Cancel only closes the dialog. The dialog is fully built in the constructor,
 * so a listener set before show is in place for the OK press.
 */
package com.selvato.everydayphotos;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

/**
 * アラーム設定のカスタムダイアログ
 *
 */
public class ClsSetAlarmDlg{
	
	private AlertDialog mSetAlarmDlg = null;
	private OnSetAlarmListener mOnSetAlarmListener = null;
	private long mGroupId = 0;
	private CheckBox mcbAlarmEnabled = null;
	private TimePicker mtpAlarmTime = null;

	/**
	 * コンストラクタ
	 * @param context		呼び出し元アクティビティ
	 * @param groupId		グループID
	 */
	public ClsSetAlarmDlg(final Context context, long groupId) {
    	
        // 設定ダイアログ表示
        LayoutInflater inflater = LayoutInflater.from(context);
        View vDlg = inflater.inflate(R.layout.dlg_set_alarm, null);
        mcbAlarmEnabled = (CheckBox)vDlg.findViewById(R.id.cbAlarmEnabled);
        mtpAlarmTime = (TimePicker)vDlg.findViewById(R.id.tpAlarmTime);
        
        mGroupId = groupId;
        mtpAlarmTime.setIs24HourView(true);
        // Must run after mGroupId is assigned, because the prefill query filters by it.
        setAlarmInfo(context);
        
        mSetAlarmDlg = new AlertDialog.Builder(context)
	    .setIcon(android.R.drawable.ic_dialog_info)
	    .setTitle(R.string.alarm)
	    .setView(vDlg)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The boolean from setAlarm is not checked, so rescheduling and the listener run
				// even when the write failed.
				setAlarm(context);
				// アラーム通知設定
		        ClsPhotoAlarmManager almMan = new ClsPhotoAlarmManager(context);
		        almMan.setNextAlarm();
				if(mOnSetAlarmListener != null){
					mOnSetAlarmListener.onSetAlarm();
				}
			}
		})
        .setNegativeButton(R.string.cancel, null)
	    .create();
	}
	
	/**
	 * アラーム設定リスナー設定
	 * @param listener		アラーム設定リスナー
	 */
	public void setOnSetAlarmListener(OnSetAlarmListener listener){
		mOnSetAlarmListener = listener;
	}
	
	/**
	 * ダイアログの表示
	 */
	public void show(){
		mSetAlarmDlg.show();
	}

    /**
     * DBにアラーム情報を設定する。
     * @param context		カレントアクティビティ
     * @return				成功可否
     */
    private boolean setAlarm(Context context){

    	boolean ret = true;
    	
		ClsDBOpenHelper dbHelp = new ClsDBOpenHelper(context);
		SQLiteDatabase db = null;

		try{
			db = dbHelp.getWritableDatabase();
			
			// トランザクション開始
			db.beginTransaction();
			try {
				// Clearing focus commits a value still being typed into the picker before the hour
				// and minute are read.
				mtpAlarmTime.clearFocus();
				int enabled = 0;
				if(mcbAlarmEnabled.isChecked()){
					enabled = 1;
				}
				// Stored as minutes since midnight; for example 7:30 becomes 7*60 + 30 = 450.
				int time = (mtpAlarmTime.getCurrentHour() * 60) + mtpAlarmTime.getCurrentMinute();
				
				String where = "groupId = ?";
				String[] args = {String.valueOf(mGroupId)};

				ContentValues values = new ContentValues();
				values.put("enabled", enabled);
				values.put("time", time);

				// 更新
				db.update("Alarms", values, where, args);

				// コミット
				db.setTransactionSuccessful();
			} catch (Exception e){
				// Any exception leaves the transaction unmarked, so endTransaction rolls the
				// update back.
				ret = false;
			} finally {
				// トランザクション終了
				db.endTransaction();
			}
		}catch(Exception e){
			ret = false;
		}

		// データベースクローズ
		if(db != null){
			db.close();
		}
    	
    	return ret;
    }

    /**
     * アラーム設定情報をビューに設定する
     * @param context		カレントアクティビティ
     */
    private void setAlarmInfo(Context context){
    	
		ClsDBOpenHelper dbHelp = new ClsDBOpenHelper(context);
		SQLiteDatabase db = null;

		try {
			db = dbHelp.getReadableDatabase();
			
			// カーソル取得
			String[] col = {"enabled", "time"};
			String where = "groupId=?";
			String[] args = {String.valueOf(mGroupId)};
			// If a group has several rows, only the first by id is shown.
			String order = "id ASC";
			Cursor cur = db.query("Alarms", col, where, args, null, null, order);

			// データを取得
			if(cur.moveToFirst()){
				int alarmEnabled = cur.getInt(cur.getColumnIndex("enabled"));
				int alarmTime = cur.getInt(cur.getColumnIndex("time"));
				// The reverse of the stored format; for example 450 gives hour 7 and minute 30.
				// With no row, the controls keep the values they already showed.
				int hour = (int)Math.floor(alarmTime / 60);
				int minute = alarmTime - (hour * 60);
				if(alarmEnabled == 0){
					mcbAlarmEnabled.setChecked(false);
				}else{
					mcbAlarmEnabled.setChecked(true);
				}
				mtpAlarmTime.setCurrentHour(hour);
				mtpAlarmTime.setCurrentMinute(minute);
			}
			cur.close();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// データベースクローズ
		if(db != null){
			db.close();
		}

    }
    
	// ===========================================================
	// 内部クラス
	// ===========================================================

	/**
	 * アラーム設定リスナー
	 *
	 */
	public static interface OnSetAlarmListener {
		/**
		 * アラーム設定
		 */
		void onSetAlarm();
	}
}
