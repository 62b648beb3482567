package com.selvato.everydayphotos;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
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
		MdlCmn.selectedPhotoIds.clear();
	}

	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
