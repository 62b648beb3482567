/*
 * Tests for three of the app's parts: SortableListView drag reordering with its listener,
 * StorageManager's storage paths and mount check, and ClsDBOpenHelper's upgrade of a version 1
 * database. The upgrade test builds the old schema by hand, then lets the helper open it. Group
 * rows are read back through GroupsTest.query.
 */
package com.selvato.everydayphotos;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ArrayAdapter;

import com.selvato.sortableview.SimpleDragListener;
import com.selvato.sortableview.SortableListView;
import com.selvato.utils.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own libraries, and the database upgrade from version 1. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void sortableListReordersAdapterAndTellsTheListener() {
		// A set-up, visible activity, so the list can be laid out and receive the drag gestures.
		Activity act = Robolectric.buildActivity(Activity.class).setup().visible().get();
		final SortableListView list = new SortableListView(act);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1,
				new ArrayList<String>(List.of("A", "B", "C", "D")));
		list.setAdapter(adapter);
		final List<String> told = new ArrayList<String>();
		list.setDragListener(new SimpleDragListener() {
			@Override
			public boolean onStopDrag(int source, int target) {
				told.add(source + ">" + target);
				return super.onStopDrag(source, target);
			}
		});
		// A long click starts the drag; Device.longPress picks up item 1 ("B") and Device.dropOn
		// drops it on position 3.
		list.setOnItemLongClickListener((parent, view, position, id) -> list.startDrag());
		act.setContentView(list);
		Device.longPress(list, 1);
		Device.dropOn(list, 3);
		// Moving "B" from index 1 to index 3 shifts "C" and "D" up one place, and the listener is
		// told "1>3" once.
		assertEquals(List.of("A", "C", "D", "B"), List.of(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2), adapter.getItem(3)));
		assertEquals(List.of("1>3"), told);
	}

	@Test
	public void storagePathsFallBackToTheDefaultAndMountsAreRead() throws Exception {
		// Precondition: with no vold.fstab, getStoragePaths is expected to fall back to the
		// external storage directory alone.
		assertFalse(new File("/system/etc/vold.fstab").exists());
		assertEquals(List.of(Environment.getExternalStorageDirectory().getCanonicalPath()), StorageManager.getStoragePaths());
		// /proc is a mount point on the host running the test; the made-up path is not.
		assertTrue(StorageManager.isMounted("/proc"));
		assertFalse(StorageManager.isMounted("/no/such/mount/point"));
	}

	@Test
	public void upgradeFromVersion1AddsADisabledAlarmPerGroup() {
		// Creates the database's parent directory so openOrCreateDatabase can create the file
		// there.
		new File(ClsDBOpenHelper.DB_NAME).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(ClsDBOpenHelper.DB_NAME, null);
		// The version 1 schema has Groups and Photos but no Alarms table.
		db.execSQL("CREATE TABLE Groups (id INTEGER PRIMARY KEY AUTOINCREMENT, sortKey INTEGER, groupName TEXT, guideType INTEGER,"
				+ " guidePaddingLeft INTEGER, guidePaddingTop INTEGER, guidePaddingRight INTEGER, guidePaddingBottom INTEGER)");
		db.execSQL("CREATE TABLE Photos (id INTEGER PRIMARY KEY AUTOINCREMENT, groupId INTEGER, date TEXT, year INTEGER,"
				+ " month INTEGER, day INTEGER, fileName TEXT)");
		for (String name : new String[] {"Cat", "Dog"}) {
			ContentValues values = new ContentValues();
			values.put("groupName", name);
			db.insert("Groups", null, values);
		}
		// Version 1 is what makes the helper run its upgrade when it opens the file.
		db.setVersion(1);
		db.close();

		// Opening through the helper upgrades the file; each group, with ids 1 and 2 from
		// AUTOINCREMENT, should get one Alarms row with enabled 0 and time 0.
		new ClsDBOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().close();
		assertEquals(List.of("1|0|0", "2|0|0"), GroupsTest.query("SELECT groupId || '|' || enabled || '|' || time FROM Alarms ORDER BY groupId"));
	}
}
