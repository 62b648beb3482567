/*
 * Tests for the settings screen: two number preferences chosen with a seek bar dialog, and a
 * notification switch. The test checks what is saved and that the group and photo grids use the
 * chosen column counts. The portrait count is checked on an already open main screen and on a new
 * photo list, and the landscape count after switching qualifiers. pickNumber opens a preference at
 * a list position and confirms a value in its dialog.
 */
package com.selvato.everydayphotos;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void pickedColumnsAndSwitchesAreStoredAndUsed() {
		ActMain main = Device.launch();
		GroupsTest.addGroups(main, "Cat");
		ActPref act = Device.start(ActPref.class, new android.content.Intent()).get();
		// Position 1 sets portrait columns to 4 and position 2 sets landscape columns to 6; the
		// tap at position 4 is expected to leave sound off and vibrate on.
		pickNumber(act, 1, 4);
		pickNumber(act, 2, 6);
		ListView list = act.getListView();
		list.performItemClick(list.getChildAt(4), 4, 4);
		assertEquals(4, pref.getInt("key_colport", 0));
		assertEquals(6, pref.getInt("key_colland", 0));
		assertFalse(pref.getBoolean("key_notification_sound", true));
		assertTrue(pref.getBoolean("key_notification_vibrate", false));

		// Runs pending main-thread work so the open main screen shows four columns.
		Device.idle();
		assertEquals(4, ((GridView)main.findViewById(R.id.gvGroups)).getNumColumns());
		ActPhotoList photos = PhotoListTest.openGroup("Dog", PhotoListTest.at(2024, 1, 5, 10, 0));
		assertEquals(4, ((GridView)photos.findViewById(R.id.gvPhotos)).getNumColumns());
		// With four columns, the month header fills four cells before the photo's day.
		assertEquals(List.of("2024/1", "2024/1", "2024/1", "2024/1", "5"), PhotoListTest.items(photos));
		// In landscape, a fresh launch should use the landscape count of 6.
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals(6, ((GridView)Device.launch().findViewById(R.id.gvGroups)).getNumColumns());
	}

	/** Taps the number preference at position and picks number in its dialog. */
	private static void pickNumber(ActPref act, int position, int number) {
		ListView list = act.getListView();
		list.performItemClick(list.getChildAt(position), position, position);
		Device.idle();
		AlertDialog dlg = Device.dialog();
		((SeekBar)dlg.findViewById(R.id.sbValue_number_dialog)).setProgress(number - 1);
		Device.tap(DialogInterface.BUTTON_POSITIVE);
	}
}
