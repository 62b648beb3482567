/*
 * Exercises the groups screen of ActMain: startup with and without external storage, adding,
 * renaming, deleting and dragging groups, cancelled drags, and the ad view. Groups are added
 * through the add dialog with addGroups. Results are checked both in the grid's adapter items with
 * names and in the SQLite database with query. Drags use Device's touch helpers, and because the
 * new sort keys can reach the database after the grid has changed, waitForSortKeys polls for them.
 */
package com.selvato.everydayphotos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selvato.adview.AdView;
import com.selvato.sortableview.SortableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The groups screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void startShowsGroupsScreenAndMakesFolders() {
		ActMain act = Device.launch();
		assertEquals("Photo groups", ((TextView)act.findViewById(R.id.txtPhotoGroups)).getText().toString());
		assertTrue(act.findViewById(R.id.btnAddGroup).isShown());
		assertTrue(act.findViewById(R.id.adview).isShown());
		assertTrue(new File(MdlCmn.PATH_SYSTEM).isDirectory());
	}

	@Test
	public void startWithoutStorageOnlyToasts() {
		// Storage is removed before launch, so the screen only toasts, creates no folder and sets
		// no adapter.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActMain act = Device.launch();
		assertEquals(act.getString(R.string.strage_cant_use), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(MdlCmn.PATH_SYSTEM).exists());
		assertNull(((GridView)act.findViewById(R.id.gvGroups)).getAdapter());
	}

	@Test
	public void addGroupAppendsCellAndRows() {
		ActMain act = Device.launch();
		addGroups(act, "Cat", "Dog");
		assertEquals(List.of("Cat", "Dog"), names(act));
		// Each new group gets an Alarms row that starts disabled (0); the rows are ordered by
		// sortKey.
		assertEquals(List.of("Cat|0", "Dog|0"), query("SELECT g.groupName || '|' || a.enabled FROM Groups g"
				+ " JOIN Alarms a ON a.groupId = g.id ORDER BY g.sortKey"));
	}

	@Test
	public void renameGroupInEditMode() {
		ActMain act = Device.launch();
		addGroups(act, "Cat");
		GridView gv = act.findViewById(R.id.gvGroups);
		// A long click followed by an item click opens the dialog whose EditText is then renamed.
		Device.longClick(gv, 0);
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		Device.idle();
		((EditText)shadowOf(Device.dialog()).getView()).setText("Kitten");
		Device.tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("Kitten"), names(act));
		assertEquals(List.of("Kitten"), query("SELECT groupName FROM Groups"));
	}

	@Test
	public void deleteTickedGroupsRenumbersKeys() {
		ActMain act = Device.launch();
		addGroups(act, "A", "B", "C", "D");
		long idB = ((ClsGroupItem)((GridView)act.findViewById(R.id.gvGroups)).getItemAtPosition(1)).id;
		// B's photo and thumbnail folders are created so the test can show that deletion removes
		// them.
		new File(MdlCmn.PATH_PHOTOS + "/" + idB).mkdirs();
		new File(MdlCmn.PATH_THUMBS + "/" + idB).mkdirs();
		GridView gv = act.findViewById(R.id.gvGroups);
		// The long click ticks B, and C's checkbox ticks C, so B and C are deleted.
		Device.longClick(gv, 1);
		gv.getChildAt(2).findViewById(R.id.cbSelectGroup).performClick();
		act.findViewById(R.id.btnDelGroup).performClick();
		Device.idle();
		Device.tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("A", "D"), names(act));
		// The remaining keys are renumbered 1 and 2 without a gap, and the deleted groups' Alarms
		// rows are gone.
		assertEquals(List.of("A|1", "D|2"), query("SELECT groupName || '|' || sortKey FROM Groups ORDER BY sortKey"));
		assertEquals(List.of("2"), query("SELECT COUNT(*) FROM Alarms"));
		assertFalse(new File(MdlCmn.PATH_PHOTOS + "/" + idB).exists());
		assertFalse(new File(MdlCmn.PATH_THUMBS + "/" + idB).exists());
	}

	@Test
	public void deleteWithNothingTickedToasts() {
		ActMain act = Device.launch();
		addGroups(act, "A");
		GridView gv = act.findViewById(R.id.gvGroups);
		Device.longClick(gv, 0);
		// Clicking the checkbox that the long click ticked unticks it, leaving nothing selected.
		gv.getChildAt(0).findViewById(R.id.cbSelectGroup).performClick();
		act.findViewById(R.id.btnDelGroup).performClick();
		assertEquals(act.getString(R.string.select_items), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("A"), names(act));
	}

	@Test
	public void dragReordersGridAndDatabaseBothWays() throws Exception {
		ActMain act = Device.launch();
		addGroups(act, "A", "B", "C", "D");
		// Moving B from 1 to 3 sends it to the end; moving it from 3 to 0 brings it to the front.
		// A fresh launch then reads that order back from the database.
		drag(act, 1, 3);
		assertEquals(List.of("A", "C", "D", "B"), names(act));
		waitForSortKeys("A", "C", "D", "B");
		drag(act, 3, 0);

		waitForSortKeys("B", "A", "C", "D");
		act.finish();
		assertEquals(List.of("B", "A", "C", "D"), names(Device.launch()));
	}

	@Test
	public void cancelledDragShowsTheHiddenCellOrRowAgain() {
		ActMain act = Device.launch();
		addGroups(act, "A", "B", "C");
		GridView gv = act.findViewById(R.id.gvGroups);
		Device.longPress(gv, 1);
		// While held, the dragged cell is hidden, and a cancel shows it again. The second half
		// repeats this with a bare SortableListView in a plain Activity, whose drag starts with
		// startDrag after a down touch.
		assertEquals(View.INVISIBLE, gv.getChildAt(1).getVisibility());
		Device.touch(gv, 1, MotionEvent.ACTION_CANCEL);
		assertEquals(View.VISIBLE, gv.getChildAt(1).getVisibility());

		Activity holder = Robolectric.buildActivity(Activity.class).setup().visible().get();
		SortableListView list = new SortableListView(holder);
		list.setAdapter(new ArrayAdapter<Object>(holder, android.R.layout.simple_list_item_1, new ArrayList<Object>(List.of("A", "B", "C"))));
		holder.setContentView(list);
		Device.idle();
		Device.touch(list, 1, MotionEvent.ACTION_DOWN);
		assertTrue(list.startDrag());
		assertEquals(View.INVISIBLE, list.getChildAt(1).getVisibility());
		Device.touch(list, 1, MotionEvent.ACTION_CANCEL);
		assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());
	}

	@Test
	public void adViewLoadsItsAdAndHidesWithTheOption() {
		assertEquals("http://appmaker.example/Ads/EverydayPhotos.html", adUrl(Device.launch().findViewById(R.id.adview)));
		Device.install(MdlCmn.OPT_PKG_ADFREE);
		// Once the ad-free package is installed, a new launch hides the ad view.
		assertEquals(View.GONE, Device.launch().findViewById(R.id.adview).getVisibility());
	}

	static String adUrl(AdView ad) {
		// The ad view's first child is the WebView added in its constructor, whose shadow records
		// the last URL loaded.
		return shadowOf((WebView)ad.getChildAt(0)).getLastLoadedUrl();
	}

	private static void drag(ActMain act, int from, int to) {
		GridView gv = act.findViewById(R.id.gvGroups);
		Device.longPress(gv, from);
		Device.dropOn(gv, to);
	}

	private static void waitForSortKeys(String... names) throws InterruptedException {
		// Polls up to 50 times every 100 ms, about 5 seconds, and then asserts, so a timeout fails
		// showing the two lists.
		for (int i = 0; i < 50 && !query("SELECT groupName FROM Groups ORDER BY sortKey").equals(List.of(names)); i++) {
			Thread.sleep(100);
		}
		assertEquals(List.of(names), query("SELECT groupName FROM Groups ORDER BY sortKey"));
	}

	static void addGroups(ActMain act, String... names) {
		for (String name : names) {
			act.findViewById(R.id.btnAddGroup).performClick();
			// Idling lets the dialog show before its EditText is filled.
			Device.idle();
			((EditText)shadowOf(Device.dialog()).getView()).setText(name);
			Device.tap(DialogInterface.BUTTON_POSITIVE);
		}
	}

	static List<String> names(ActMain act) {
		GridView gv = act.findViewById(R.id.gvGroups);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < gv.getCount(); i++) {
			// Names are read from the adapter items, so cells that are not laid out count too.
			names.add(((ClsGroupItem)gv.getItemAtPosition(i)).name);
		}
		return names;
	}

	static List<String> query(String sql) {
		List<String> rows = new ArrayList<String>();
		// Each call opens the database file read-only and closes it again, collecting only the
		// first column as strings.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ClsDBOpenHelper.DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0));
			}
		} finally {
			db.close();
		}
		return rows;
	}
}
