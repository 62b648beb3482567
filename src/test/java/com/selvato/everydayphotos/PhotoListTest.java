/*
 * Tests for a group's photo list screen: its sectioned grid, the sort and section menus, adding a
 * gallery image through the date and time dialog, and deleting ticked photos. The list is reached
 * through openGroup, which adds a group on the main screen and saves photos with MdlCmn.savePic.
 * It then starts ActPhotoList from the intent the group tap produced. The items and labels helpers
 * turn the grid into strings. Headers fill a whole row of three cells, and "-" cells pad out a
 * section's last row.
 */
package com.selvato.everydayphotos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A group's sectioned photo list, adding photos from the gallery, deleting them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void listShowsPhotosUnderSectionsInTheStoredOrder() {
		// Photos from January and March, added out of order; the default list is newest first with
		// monthly sections.
		ActPhotoList act = openGroup("Cat", at(2024, 1, 5, 10, 0), at(2024, 3, 2, 10, 0), at(2024, 1, 20, 10, 0));
		assertEquals("Cat", ((TextView)act.findViewById(R.id.txtGroupName)).getText().toString());
		assertEquals("http://ads.example/Ads/EverydayPhotos.html", GroupsTest.adUrl(act.findViewById(R.id.adview_photo_list)));
		// March: three header cells, day 2, then two "-" pads to finish the row; January: three
		// headers, then days 20 and 5, newest first.
		assertEquals(List.of("2024/3", "2024/3", "2024/3", "2", "-", "-", "2024/1", "2024/1", "2024/1", "20", "5"), items(act));
		GridView gv = act.findViewById(R.id.gvPhotos);
		// Child 3 is the first photo cell, and its thumbnail should be loaded.
		assertNotNull(((ImageView)gv.getChildAt(3).findViewById(R.id.imgThumb)).getDrawable());

		// Ascending daily: each day becomes its own section, padded to the row end; yearly puts
		// all three under one header and needs no pad.
		shadowOf(act).clickMenuItem(R.id.mnuSortDateAsc);
		shadowOf(act).clickMenuItem(R.id.mnuSecDaily);
		assertEquals(List.of("2024/1/5", "2024/1/5", "2024/1/5", "5", "-", "-", "2024/1/20", "2024/1/20", "2024/1/20",
				"20", "-", "-", "2024/3/2", "2024/3/2", "2024/3/2", "2"), items(act));
		shadowOf(act).clickMenuItem(R.id.mnuSecYearly);
		assertEquals(List.of("2024", "2024", "2024", "5", "20", "2"), items(act));
		// The last choices, ascending and yearly, are both stored as 0.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_sorttype", -1));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_sectiontype", -1));
	}

	@Test
	public void addFromGalleryWritesPhotoThumbAndRow() throws Exception {
		ActPhotoList act = openGroup("Cat");
		pick(act, jpeg());
		setTime(2024, 6, 1, 9, 30);
		Device.tap(DialogInterface.BUTTON_POSITIVE);
		long groupId = act.getIntent().getLongExtra(MdlCmn.INTENT_KEY_GROUPID, -1);
		// The file is named after the chosen time as year-month-day-hour-minute-second and written
		// under both the photos and thumbs folders of the group's id.
		assertTrue(new File(MdlCmn.PATH_PHOTOS + "/" + groupId + "/20240601093000.jpg").length() > 0);
		assertTrue(new File(MdlCmn.PATH_THUMBS + "/" + groupId + "/20240601093000.jpg").length() > 0);
		// The date column holds the chosen time with zero-padded fields.
		assertEquals(List.of("2024/06/01 09:30:00"), GroupsTest.query("SELECT date FROM Photos"));
		assertEquals(List.of("2024/6", "2024/6", "2024/6", "1"), items(act));
	}

	@Test
	public void addFromGalleryRejectsFutureUsedTimesAndUnreadableImages() throws Exception {
		ActPhotoList act = openGroup("Cat", at(2024, 6, 1, 9, 30));
		pick(act, jpeg());
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DATE, 1);
		// Tomorrow at midnight is in the future, so the add is refused with set_past_time; the
		// month is raised by 1 because setTime subtracts 1.
		setTime(next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1, next.get(Calendar.DATE), 0, 0);
		Device.tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.set_past_time), ShadowToast.getTextOfLatestToast());
		// The time of the existing photo is refused with already_exist, and the photo count stays
		// at 1.
		setTime(2024, 6, 1, 9, 30);
		Device.tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.already_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("1"), GroupsTest.query("SELECT COUNT(*) FROM Photos"));

		// A text file with a .jpg name cannot be decoded as an image, so the pick ends with
		// failed_to_load_image.
		File text = File.createTempFile("notimage", ".jpg");
		java.nio.file.Files.write(text.toPath(), "not an image".getBytes());
		pick(act, Uri.fromFile(text));
		assertEquals(app.getString(R.string.failed_to_load_image), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteTickedPhotosRemovesRowsAndFiles() {
		ActPhotoList act = openGroup("Cat", at(2024, 1, 5, 10, 0), at(2024, 1, 6, 10, 0), at(2024, 1, 7, 10, 0));
		GridView gv = act.findViewById(R.id.gvPhotos);
		// Newest first, positions 3, 4 and 5 hold days 7, 6 and 5; the long click ticks day 7, the
		// checkbox ticks day 5, so only day 6 survives.
		Device.longClick(gv, 3);
		gv.getChildAt(5).findViewById(R.id.cbSelectPhoto).performClick();
		act.findViewById(R.id.btnDelPhoto).performClick();
		Device.idle();
		// Confirms the delete question.
		Device.tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("2024/1", "2024/1", "2024/1", "6"), items(act));
		assertEquals(List.of("20240106100000.jpg"), GroupsTest.query("SELECT fileName FROM Photos"));
		long groupId = act.getIntent().getLongExtra(MdlCmn.INTENT_KEY_GROUPID, -1);
		// Each group folder keeps exactly one file, for the remaining photo.
		assertEquals(1, new File(MdlCmn.PATH_PHOTOS + "/" + groupId).list().length);
		assertEquals(1, new File(MdlCmn.PATH_THUMBS + "/" + groupId).list().length);
	}

	@Test
	public void deleteWithNothingTickedToasts() {
		ActPhotoList act = openGroup("Cat", at(2024, 1, 5, 10, 0));
		GridView gv = act.findViewById(R.id.gvPhotos);
		// The long click ticks the only photo and its checkbox click unticks it, so delete finds
		// nothing selected.
		Device.longClick(gv, 3);
		gv.getChildAt(3).findViewById(R.id.cbSelectPhoto).performClick();
		act.findViewById(R.id.btnDelPhoto).performClick();
		assertEquals(app.getString(R.string.select_items), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("1"), GroupsTest.query("SELECT COUNT(*) FROM Photos"));
	}

	@Test
	public void sectionLabelsFollowTheLaidOutColumnsAndDataChanges() {
		ClsPhotoItem photo = new ClsPhotoItem();
		// Strings stand for section headers and ClsPhotoItem for photos; each header here spans
		// two cells.
		ArrayList<Object> items = new ArrayList<Object>(Arrays.asList("A", "A", photo, photo, "B", "B", photo));
		SectionableGridView fromXml = new SectionableGridView(app,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.numColumns, "2").build());
		fromXml.setAdapter(new ClsPhotoAdapter(app, items));
		assertEquals(List.of("A", "", "", "", "B", "", ""), labels(fromXml));

		// AUTO_FIT with 200 px columns in the 400 px wide layout of labels also gives two columns
		// and the same labels.
		SectionableGridView fitted = new SectionableGridView(app);
		fitted.setNumColumns(GridView.AUTO_FIT);
		fitted.setColumnWidth(200);
		ClsPhotoAdapter adapter = new ClsPhotoAdapter(app, new ArrayList<Object>(items));
		fitted.setAdapter(adapter);
		assertEquals(List.of("A", "", "", "", "B", "", ""), labels(fitted));

		// After the data changes, the labels follow the new headers: "C" at 2 and "D" at 6.
		adapter.clear();
		adapter.addAll(photo, photo, "C", "C", photo, photo, "D");
		List<String> labels = labels(fitted);
		assertEquals("C", labels.get(2));
		assertEquals("D", labels.get(6));
	}

	/** Lays the grid out 400 px wide, draws it, and gives the section label text of each cell. */
	private static List<String> labels(GridView gv) {
		// Measure, then layout, then draw, at a fixed 400 by 2000 px; the labels are read only
		// after the draw.
		gv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		gv.layout(0, 0, 400, 2000);
		gv.draw(new Canvas(Bitmap.createBitmap(400, 2000, Bitmap.Config.ARGB_8888)));
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < gv.getChildCount(); i++) {
			labels.add(((TextView)gv.getChildAt(i).findViewById(R.id.txtSection)).getText().toString());
		}
		return labels;
	}

	/** Adds a group with photos taken at the given times and taps its cell. */
	static ActPhotoList openGroup(String name, Calendar... times) {
		ActMain main = Device.launch();
		GroupsTest.addGroups(main, name);
		GridView gv = main.findViewById(R.id.gvGroups);
		// The only group is at position 0.
		long groupId = ((ClsGroupItem)gv.getItemAtPosition(0)).id;
		for (Calendar time : times) {
			// Each photo is a blank 400 by 300 bitmap; savePic must report success.
			assertTrue(MdlCmn.savePic(main, groupId, time, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 0f));
		}
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		// Robolectric records the started intent without starting the activity, so the test starts
		// ActPhotoList from it.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Device.start(ActPhotoList.class, opened).get();
	}

	static Calendar at(int year, int month, int day, int hour, int minute) {
		Calendar time = Calendar.getInstance();
		// Calendar months start at 0, so 1 is subtracted; the seconds are set to 0.
		time.set(year, month - 1, day, hour, minute, 0);
		return time;
	}

	/** The grid's items: a section name, the day of a photo, or - for a padding cell. */
	static List<String> items(ActPhotoList act) {
		GridView gv = act.findViewById(R.id.gvPhotos);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < gv.getCount(); i++) {
			Object item = gv.getItemAtPosition(i);
			// null is a padding cell, a String a section header, and anything else a ClsPhotoItem
			// shown by its day.
			items.add(item == null ? "-" : item instanceof String ? (String)item : String.valueOf(((ClsPhotoItem)item).day));
		}
		return items;
	}

	private static Uri jpeg() throws Exception {
		File file = File.createTempFile("gallery", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 640 by 480 JPEG at quality 90 stands in for the gallery image.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file);
	}

	private static void pick(ActPhotoList act, Uri image) {
		act.findViewById(R.id.btnAddPhoto).performClick();
		// The add button must ask for any image with ACTION_GET_CONTENT; the result returns the
		// image URI as its data.
		ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
		// Runs the queued main-thread work so the date and time dialog appears.
		Device.idle();
	}

	private static void setTime(int year, int month, int day, int hour, int minute) {
		AlertDialog dlg = Device.dialog();
		((DatePicker)dlg.findViewById(R.id.dpAddDate)).updateDate(year, month - 1, day);
		TimePicker tp = dlg.findViewById(R.id.tpAddTime);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
	}
}
