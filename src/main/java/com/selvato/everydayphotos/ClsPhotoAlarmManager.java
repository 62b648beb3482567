/*
 * Keeps one pending broadcast to ClsPhotoAlarmReceiver, set for the next enabled time in the
 * Alarms table, where times are stored as minutes since midnight. setNextAlarm first looks for the
 * earliest enabled time later today, then falls back to the earliest enabled time overall. It
 * collects every group sharing that time through getGrpIdFromAlarmTime and sets an RTC_WAKEUP
 * alarm carrying their ids. When no enabled row exists it cancels the alarm. Every pending intent
 * uses the same target and request code 0, so each call replaces the previous alarm.
 */
package com.selvato.everydayphotos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

/**
 * アラームマネージャクラス
 *
 */
public class ClsPhotoAlarmManager{

	private static final long MISEC_24H = 24 * 60 * 60 * 1000;
	public static final int TYPE_MORNING = 0;
	public static final int TYPE_DAYTIME = 1;
	public static final int TYPE_EVENING = 2;
	private Context mContext = null;

	/**
	 * コンストラクタ
	 * @param context		カレントアクティビティ
	 */
	public ClsPhotoAlarmManager(Context context){
		mContext = context;
	}

	/**
	 * 通知の設定を行う。
	 */
	public void setNextAlarm(){

		ClsDBOpenHelper dbHelp = new ClsDBOpenHelper(mContext);
		SQLiteDatabase db = null;
		Cursor curs = null;

		try {
			// 時刻を取得
			long now = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(now);
			int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
			int nowMinute = calendar.get(Calendar.MINUTE);

			// 次回アラーム設定されている場合
			String[] col = {"id", "time"};
			String where = "enabled=? AND time>?";
			// Uses the current time in minutes with a strict comparison; at 14:30 the bound is
			// 870, so an alarm at exactly 870 falls to the fallback query and is scheduled for
			// tomorrow.
			String[] args = {"1", String.valueOf(nowHour*60 + nowMinute)};
			String order = "time ASC";
			
			db = dbHelp.getReadableDatabase();
			curs = db.query("Alarms", col, where, args, null, null, order);
			boolean blnRet = false;
			if(curs.moveToFirst()){
				// 現時刻からの直近のアラーム設定時刻を取得
				blnRet = true;
			}else{
				// カーソルクローズ
				curs.close();

				// 再度取得
				curs = db.query("Alarms", col, "enabled=?", new String[]{"1"}, null, null, order);
				if(curs.moveToFirst()){
					// 次の日の朝一番直近のアラーム設定時刻を取得
					blnRet = true;
				}
			}

			// 設定されたアラームが存在する場合
			if(blnRet){
				// 次回アラーム時刻を取得
				int alm_time = curs.getInt(curs.getColumnIndex("time"));
				// Splits minutes since midnight; for example 450 gives hour 7 and minute 30.
				int hour = (int)Math.floor(alm_time / 60);
				int minute = alm_time - (hour * 60);

				// 指定した時間のグループID配列を取得
				long[] ids = getGrpIdFromAlarmTime(db, alm_time);
				
				// アラーム時刻を設定
				calendar.setTimeInMillis(now);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);
				long setAlarmTime = calendar.getTimeInMillis();
				// A time from the fallback query lies at or before now today, so 24 hours are
				// added to move it to tomorrow.
				if(setAlarmTime <= now){
					setAlarmTime += MISEC_24H;
				}

				// アラーム通知を設定
				Intent intent = new Intent(mContext, ClsPhotoAlarmReceiver.class);
				intent.putExtra(ClsPhotoAlarmReceiver.INTENT_KEY_GROUP_IDS, ids);
				// Because the request code is 0 and FLAG_UPDATE_CURRENT is used, the existing
				// pending intent keeps its identity and only its group-id extra is replaced.
				PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, setAlarmTime, sender);
			}else{
				// アラームを取消
				cancelAlarm();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(curs != null){
				curs.close();
			}
			if(db != null){
				db.close();
			}
		}
	}
	
	/**
	 * アラームをキャンセルする。
	 */
	public void cancelAlarm(){

		Intent intent = new Intent(mContext, ClsPhotoAlarmReceiver.class);
		// Cancelling needs a matching PendingIntent, meaning the same component and request code;
		// extras play no part in the match, so none are set.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	
	/**
	 * 指定時刻のアラームに設定されているグループIDを取得する
	 * @param db			DBオブジェクト
	 * @param alarmTime		時刻
	 * @return				グループID配列
	 */
	public long[] getGrpIdFromAlarmTime(SQLiteDatabase db, int alarmTime){
		
		String[] col = {"groupId"};
		String where = "enabled=? AND time=?";
		String[] args = {"1", String.valueOf(alarmTime)};
		String order = "groupId ASC";
		Cursor curs = db.query("Alarms", col, where, args, null, null, order);

		// The array is sized from the row count and filled by cursor position, so ids come out in
		// ascending groupId order.
		long[] lngRet = new long[curs.getCount()];
		if(curs.moveToFirst()){
			do{
				lngRet[curs.getPosition()] = curs.getLong(curs.getColumnIndex("groupId"));
			} while(curs.moveToNext());
		}
		curs.close();

		return lngRet;
	}

}
