/*
 * Checks, through the groups screen of ActMain, that a group's alarm dialog stores an Alarms row,
 * schedules the next trigger in AlarmManager, posts a notification when fired, and is registered
 * again after launch, boot or replacement of the app's own package. Each test starts from
 * Device.setUp and a launched ActMain. setAlarm opens the dialog from a cell's alarm icon, ticks
 * enabled, sets the TimePicker and confirms. Times are worked out from nowMinutes, so the tests
 * follow the wall clock.
 */
package com.selvato.everydayphotos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A group's daily alarm, its notification, and its return after boot or update. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAlarmManager alarms;
	private ActMain act;
	/**
	 * Minutes since midnight at setup; 14:30 gives 870.
	 */
	private int nowMinutes;

	@Before
	public void setUp() {
		Device.setUp();
		alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
		act = Device.launch();
		Calendar now = Calendar.getInstance();
		nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}

	@Test
	public void setAlarmStoresRowTurnsIconOnAndSchedules() {
		GroupsTest.addGroups(act, "Cat");
		// One hour ahead, capped at 1439, the last minute of the day that the TimePicker can take.
		int time = Math.min(1439, nowMinutes + 60);
		setAlarm(0, time);
		// The query joins the flag and the time into one string, so "1|" means enabled at that
		// time.
		assertEquals(List.of("1|" + time), GroupsTest.query("SELECT enabled || '|' || time FROM Alarms"));
		ImageView icon = ((GridView)act.findViewById(R.id.gvGroups)).getChildAt(0).findViewById(R.id.imgAlarm);
		// getDrawable returns a new instance for each call, so equality is checked on the shared
		// constant state.
		assertEquals(act.getDrawable(R.drawable.ic_menu_alarm_on).getConstantState(), icon.getDrawable().getConstantState());
		assertNextAlarmAt(time);
	}

	@Test
	public void nextAlarmIsTheNearestEnabledTimeWrappingToTomorrow() {
		GroupsTest.addGroups(act, "Passed", "Later");
		// Passed, an hour earlier and floored at 0, next falls due tomorrow, while Later falls due
		// today, so Later must be scheduled first.
		int passed = Math.max(0, nowMinutes - 60);
		int later = Math.min(1439, nowMinutes + 60);
		setAlarm(0, passed);
		setAlarm(1, later);
		assertNextAlarmAt(later);
		((CheckBox)openAlarmDialog(1).findViewById(R.id.cbAlarmEnabled)).setChecked(false);
		// After Later is disabled, only Passed remains enabled.
		Device.tap(DialogInterface.BUTTON_POSITIVE);
		long trigger = assertNextAlarmAt(passed);
		// A time an hour before now falls due about 23 hours ahead, so more than 22 hours shows
		// that the date rolled over to tomorrow.
		assertTrue(trigger - System.currentTimeMillis() > 22 * 3600 * 1000L);
	}

	@Test
	public void alarmNotifiesPerSettingsAndOpensTheGroup() {
		GroupsTest.addGroups(act, "Cat");
		long groupId = ((ClsGroupItem)((GridView)act.findViewById(R.id.gvGroups)).getItemAtPosition(0)).id;
		setAlarm(0, nowMinutes);
		// Sound is switched off before firing, so the notification must keep vibration and drop
		// sound.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_notification_sound", false).commit();
		// The alarm is fired directly through the shadow instead of waiting for its time.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Device.idle();

		List<Notification> shown = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertTrue(n.tickerText.toString().contains("Cat"));
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
		// After firing, a further alarm must already be scheduled.
		assertNotNull(alarms.peekNextScheduledAlarm());

		// The notification's saved intent is replayed into ActMain, and the started activities are
		// then scanned for ActPhotoList, which must carry the group's id.
		Device.start(ActMain.class, shadowOf(n.contentIntent).getSavedIntent());
		Intent opened = shadowOf(app).getNextStartedActivity();
		while (opened != null && !ActPhotoList.class.getName().equals(opened.getComponent().getClassName())) {
			opened = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(groupId, opened.getLongExtra(MdlCmn.INTENT_KEY_GROUPID, -1));
	}

	@Test
	public void launchBootAndOwnPackageReplacedRegisterTheAlarmAgain() throws Exception {
		GroupsTest.addGroups(act, "Cat");
		setAlarm(0, nowMinutes);
		// Cancelling before each step means that each step has to register the alarm again by
		// itself.
		new ClsPhotoAlarmManager(app).cancelAlarm();
		Device.launch();
		assertNotNull(alarms.getNextScheduledAlarm());
		new ClsPhotoAlarmManager(app).cancelAlarm();
		Device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(alarms.getNextScheduledAlarm());

		// A replace broadcast for another package must schedule nothing; Device.broadcast resolves
		// receivers by the manifest filter's data.
		Device.broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
		assertNull(alarms.getNextScheduledAlarm());
		Device.broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		assertNotNull(alarms.getNextScheduledAlarm());
	}

	private android.app.AlertDialog openAlarmDialog(int position) {
		((GridView)act.findViewById(R.id.gvGroups)).getChildAt(position).findViewById(R.id.imgAlarm).performClick();
		Device.idle();
		return Device.dialog();
	}

	private void setAlarm(int position, int minutes) {
		android.app.AlertDialog dlg = openAlarmDialog(position);
		((CheckBox)dlg.findViewById(R.id.cbAlarmEnabled)).setChecked(true);
		TimePicker tp = dlg.findViewById(R.id.tpAlarmTime);
		// Minutes are split into hour and minute, so 870 gives 14 and 30.
		tp.setCurrentHour(minutes / 60);
		tp.setCurrentMinute(minutes % 60);
		Device.tap(DialogInterface.BUTTON_POSITIVE);
	}

	/** The scheduled alarm is the next time of day at minutes, later than now. */
	private long assertNextAlarmAt(int minutes) {
		// Builds today at that minute with seconds 0 and moves it to tomorrow when it is not later
		// than now. Milliseconds are left as they are, so both times are compared in whole
		// seconds. The trigger is returned for further checks.
		Calendar next = Calendar.getInstance();
		long now = next.getTimeInMillis();
		next.set(Calendar.HOUR_OF_DAY, minutes / 60);
		next.set(Calendar.MINUTE, minutes % 60);
		next.set(Calendar.SECOND, 0);
		if (next.getTimeInMillis() <= now) {
			next.add(Calendar.DATE, 1);
		}
		long trigger = alarms.peekNextScheduledAlarm().triggerAtTime;
		assertEquals(next.getTimeInMillis() / 1000, trigger / 1000);
		return trigger;
	}
}
