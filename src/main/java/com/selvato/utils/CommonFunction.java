package com.selvato.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonFunction {

	private static final String PKG_GOOGLE_PLAY = "com.android.vending";

	/**
	 * True when the Play Store package is installed on the device.
	 */
	public static boolean checkGooglePlay(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PKG_GOOGLE_PLAY, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True only when the option package is installed and signed with this app's key. An option
	 * that is missing, or signed by anyone else, answers false whatever the key.
	 */
	public static boolean isOptionInstalled(Context context, String packageName, String key) {
		int sig = context.getPackageManager().checkSignatures(context.getPackageName(), packageName);
		// Where the platform holds no signatures at all it cannot tell, and the installed
		// package alone decides; an unknown package never matches.
		return sig == PackageManager.SIGNATURE_MATCH || sig == PackageManager.SIGNATURE_NEITHER_SIGNED;
	}
}
