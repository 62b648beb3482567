package com.selvato.everydayphotos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device every run and test starts on: external storage mounted, the Play Store installed,
 * the ad-free option not installed. The app's storage and its static state start empty.
 */
public final class Device {
	public static final String PLAY_STORE = "com.android.vending";

	public static void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		install(PLAY_STORE);
		MdlCmn.deleteFile(new File(MdlCmn.PATH_BASE));
		MdlCmn.optAdfreeFlg = false;
		MdlCmn.blnEditMode = false;
		MdlCmn.selectedGrpIds.clear();
		MdlCmn.selectedPhotos.clear();
	}

	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Starts an activity as the system does, shown and laid out. */
	public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		ActivityController<T> ctl = Robolectric.buildActivity(cls, intent).setup().visible();
		idle();
		return ctl;
	}

	public static ActMain launch() {
		return start(ActMain.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Holds a finger on the child of a list or grid at position until the long press fires. */
	public static void longPress(ViewGroup list, int position) {
		idle();
		touch(list, position, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Moves the held finger onto the child at position and lifts it there. */
	public static void dropOn(ViewGroup list, int position) {
		touch(list, position, MotionEvent.ACTION_MOVE);
		idle();
		touch(list, position, MotionEvent.ACTION_UP);
		idle();
	}

	/** Long-presses the child at position and lifts the finger there. */
	public static void longClick(ViewGroup list, int position) {
		longPress(list, position);
		dropOn(list, position);
	}

	static void touch(ViewGroup list, int position, int action) {
		View child = list.getChildAt(position);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0));
	}

	/**
	 * Delivers a system broadcast to the manifest receivers that the package manager resolves for
	 * it, as the system does (Robolectric's sendBroadcast ignores a manifest filter's data).
	 */
	public static void broadcast(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver)Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		idle();
	}

	/** Taps a button of the latest alert dialog. */
	public static void tap(int whichButton) {
		dialog().getButton(whichButton).performClick();
		idle();
	}
}
