/*
 * Tests for the info menu item and its dialog, the notice shown on the first launch after an
 * update, and the update check. The check tests open a VersionServer on the local machine and rely
 * on the check reaching it. The server serves its stub version file, or the body a test sets, and
 * counts the requests it answers. awaitUpdateDialog uses that count to decide how long to wait for
 * the check's dialog. Preferences are read straight from the default store to see what the app
 * saved.
 */
package com.selvato.everydayphotos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selvato.updatechecker.UpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The info dialog and the update check. */
@RunWith(RobolectricTestRunner.class)
public class InfoUpdateTest {
	/**
	 * Market URI of the app's store page; the ad-free edition's page is this plus ".adfree" (see
	 * the Remove Ads click).
	 */
	private static final String MARKET = "market://details?id=com.selvato.everydayphotos";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default preference store the app writes "key_vcode" and "key_versionforupd" to, so the
	 * tests can read and seed those keys.
	 */
	private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void infoDialogShowsAppAndOpensStores() {
		ActMain act = Device.launch();
		assertTrue(infoShown(act));
		shadowOf(act).clickMenuItem(R.id.mnuInfo);
		AlertDialog dlg = Device.dialog();
		assertEquals("Everyday Photos", ((TextView)dlg.findViewById(R.id.txtAppTitle_ratedlg)).getText().toString());
		assertEquals("Ver:1.0.0", ((TextView)dlg.findViewById(R.id.txtVersion_ratedlg)).getText().toString());
		assertTrue(dlg.findViewById(R.id.imgIcon_ratedlg).isShown());
		dlg.findViewById(R.id.btnRate_ratedlg).performClick();
		// getNextStartedActivity removes the intent it returns, so each assertion reads the intent
		// started by the click just before it.
		assertEquals(MARKET, shadowOf(app).getNextStartedActivity().getDataString());
		dlg.findViewById(R.id.btnRemoveAds_ratedlg).performClick();
		assertEquals(MARKET + ".adfree", shadowOf(app).getNextStartedActivity().getDataString());

		// With the ad-free package installed, a fresh launch builds a new dialog whose Remove Ads
		// button is disabled.
		Device.install(MdlCmn.OPT_PKG_ADFREE);
		act = Device.launch();
		shadowOf(act).clickMenuItem(R.id.mnuInfo);
		assertFalse(Device.dialog().findViewById(R.id.btnRemoveAds_ratedlg).isEnabled());
	}

	@Test
	public void infoIsOnlyWhereThePlayStoreIs() {
		// With the Play Store package removed, the menu item must not be visible.
		shadowOf(app.getPackageManager()).removePackage(Device.PLAY_STORE);
		assertFalse(infoShown(Device.launch()));
	}

	@Test
	public void launchAfterAnUpdateShowsUpdateCompleted() {
		// A saved version code of 0 makes this launch look like the first after an update; the
		// launch is expected to save 1 afterward.
		pref.edit().putInt("key_vcode", 0).commit();
		Device.launch();
		assertEquals(app.getString(R.string.update_has_completed),
				((TextView)Device.dialog().findViewById(R.id.txtComment_ratedlg)).getText().toString());
		assertEquals(1, pref.getInt("key_vcode", -1));
	}

	@Test
	public void newerVersionOffersUpdateThatOpensMarketAndSilences() throws Exception {
		try (VersionServer server = new VersionServer()) {
			Device.launch();
			// The check's answer arrives while the test thread sleeps, so the dialog is awaited by
			// polling.
			AlertDialog dlg = awaitUpdateDialog(server);
			assertEquals("New version: 1.1.0", ((TextView)dlg.findViewById(R.id.txtNewVersion)).getText().toString());
			Device.tap(DialogInterface.BUTTON_POSITIVE);
			Intent market = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals(MARKET, market.getDataString());
			// Accepting stores the offered version as silenced, so the second launch shows no
			// dialog.
			assertEquals("1.1.0", pref.getString("key_versionforupd", ""));
			Device.launch();
			assertNull(awaitUpdateDialog(server));
		}
	}

	@Test
	public void cancelWithDoNotAskSilencesTheVersion() throws Exception {
		try (VersionServer server = new VersionServer()) {
			Device.launch();
			((CheckBox)awaitUpdateDialog(server).findViewById(R.id.cbDoNotAsk)).setChecked(true);
			Device.tap(DialogInterface.BUTTON_NEGATIVE);
			assertEquals("1.1.0", pref.getString("key_versionforupd", ""));
		}
	}

	@Test
	public void noOrBadAnswerShowsNoDialog() throws Exception {
		Device.launch();
		// With no server the request fails; with a server, a body ending in a newline is expected
		// to show no dialog either.
		assertNull(awaitUpdateDialog(null));
		try (VersionServer server = new VersionServer()) {
			server.body = "1.1.0\n";
			Device.launch();
			assertNull(awaitUpdateDialog(server));
		}
	}

	@Test
	public void onlyAVersionNewerThanInstalledAndSilencedCounts() throws Exception {
		UpdateChecker checker = new UpdateChecker(app, "http://appmaker.example/CheckVersion/EverydayPhotos.txt", MARKET);
		try (VersionServer server = new VersionServer()) {
			// Each pair is a served version and whether checkUpdate should report it, against the
			// installed 1.0.0; 0.99.999 gives false because its first part, 0, is below 1.
			String[][] answers = {{"1.0.1", "true"}, {"1.1.0", "true"}, {"2.0.0", "true"}, {"1.0.0", "false"},
					{"0.9.9", "false"}, {"0.99.999", "false"}};
			for (String[] answer : answers) {
				server.body = answer[0];
				assertEquals(answer[0], Boolean.parseBoolean(answer[1]), checker.checkUpdate());
			}
			// With 1.1.0 silenced, that same version is refused, but a higher 1.1.1 is reported
			// again and becomes getNewVersion.
			pref.edit().putString("key_versionforupd", "1.1.0").commit();
			server.body = "1.1.0";
			assertFalse(checker.checkUpdate());
			server.body = "1.1.1";
			assertTrue(checker.checkUpdate());
			assertEquals("1.1.1", checker.getNewVersion());
		}
	}

	/**
	 * Calls onCreateOptionsMenu on a RoboMenu directly, so the item's visibility can be read
	 * without opening the menu.
	 */
	private static boolean infoShown(ActMain act) {
		Menu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.mnuInfo).isVisible();
	}

	/** Waits for the update check's answer; null when it showed no dialog. */
	private static AlertDialog awaitUpdateDialog(VersionServer server) throws InterruptedException {
		// The request count at entry, so only requests made after this call count as an answer.
		int seen = server == null ? 0 : server.requests;
		// At most 50 rounds of 100 ms, about five seconds.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			Device.idle();
			AlertDialog dlg = Device.dialog();
			// Only a showing dialog that holds txtNewVersion counts, so the info or
			// update-completed dialog is not taken for the update dialog.
			if (dlg != null && dlg.isShowing() && dlg.findViewById(R.id.txtNewVersion) != null) {
				return dlg;
			}
			// && binds tighter than ||: with a server, give up once a new request was answered and
			// more than six rounds have passed; without one, after eleven rounds.
			if (server != null && server.requests > seen && i > 5 || server == null && i > 10) {
				return null;
			}
		}
		return null;
	}
}
