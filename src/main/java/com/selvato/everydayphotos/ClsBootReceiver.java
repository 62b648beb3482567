/*
 * On each broadcast it receives, schedules the next photo alarm through a new
 * ClsPhotoAlarmManager.
 */
package com.selvato.everydayphotos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClsBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ClsPhotoAlarmManager almMan = new ClsPhotoAlarmManager(context);
		almMan.setNextAlarm();
	}
}
