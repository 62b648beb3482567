/*
 * Preference screen built from R.xml.pref; its public key constants let other classes read the
 * same values, as ActPhotos does with KEY_SORTTYPE from the default SharedPreferences.
 */
package com.selvato.everydayphotos;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ActPref extends PreferenceActivity {
	//--------------------------------------------------
	// keys
	//--------------------------------------------------
	public static final String KEY_SORTTYPE = "key_sorttype";
	public static final String KEY_VCODE = "key_vcode";
	public static final String KEY_NOTIFICATION_SOUND = "key_notification_sound";
	public static final String KEY_NOTIFICATION_VIBRATE = "key_notification_vibrate";
	public static final String KEY_SECTIONTYPE = "key_sectiontype";
	public static final String KEY_COLPORT = "key_colport";
	public static final String KEY_COLLAND = "key_colland";

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
    }
}
