/*
 * When the scheduled alarm fires, posts one notification for each group id carried in the intent,
 * then schedules the following alarm so the chain continues. Each notification opens ActMain with
 * its group id. That id, cast to int, serves as both the pending-intent request code and the
 * notification id, so groups sharing one alarm time keep separate notifications.
 */
package com.selvato.everydayphotos;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * アラーム通知受信クラス
 *
 */
public class ClsPhotoAlarmReceiver extends BroadcastReceiver{

    public final static String INTENT_KEY_GROUP_IDS = "intent_key_group_ids";

    @Override
	public void onReceive(Context context, Intent intent) {

		// 通知
    	long[] ids = intent.getLongArrayExtra(INTENT_KEY_GROUP_IDS);
		setNotifications(context, ids);

		// 直近のアラームを再度設定
		ClsPhotoAlarmManager almMan = new ClsPhotoAlarmManager(context);
		almMan.setNextAlarm();
	}

	private void setNotifications(Context context, long[] ids){

		// 設定取得
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Both sound and vibration default to on when the preferences have never been saved.
		boolean soundEnabled = pref.getBoolean("key_notification_sound", true);
		boolean vibrateEnabled = pref.getBoolean("key_notification_vibrate", true);

		// 通知取得
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// カテゴリ数分の通知を走らせる
		for(int i=0; i<ids.length; i++){
			// インテント生成
			Intent intent = new Intent(context, ActMain.class);
			intent.putExtra("intent_key_groupid", ids[i]);
			// A distinct request code for each group keeps a separate pending intent per group;
			// FLAG_UPDATE_CURRENT refreshes its extra on later firings.
			PendingIntent contentIntent = PendingIntent.getActivity(context, (int)ids[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// カテゴリ名取得
			String grpName = MdlCmn.getGroupName(context, ids[i]);

			// 通知メッセージを作成
			String strNotify = context.getString(R.string.notify).replace("%s", grpName);

			// 通知を生成
			Notification notification = new Notification();
			// FLAG_AUTO_CANCEL removes the notification once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.ic_everydayphotos;
			notification.tickerText = strNotify;
			notification.setLatestEventInfo(context, context.getString(R.string.app_name), strNotify, contentIntent);
			if(soundEnabled){
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if(vibrateEnabled){
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// Lights are always requested, whatever the sound and vibration preferences say.
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			
			// 通知を起動
			notificationManager.notify((int)ids[i], notification);
		}
	}
}
