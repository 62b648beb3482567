/*
 * When a package broadcast's URI names this app's own package, the next photo alarm is scheduled
 * again through ClsPhotoAlarmManager.
 */
package com.selvato.everydayphotos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * アプリインストール受信クラス
 *
 */
public class ClsPackageReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		String uri = intent.getData().toString();
		if(uri.equals("package:".concat(context.getPackageName()))) {
			// アラームマネージャ生成
			ClsPhotoAlarmManager almMan = new ClsPhotoAlarmManager(context);
			// 通知更新
			almMan.setNextAlarm();
		}
	}

}
