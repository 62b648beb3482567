/*
 * Tests for the photo viewer (page buttons, swipe and slideshow) and for making a movie from a
 * chosen range of photos. Each test opens a new group through PhotoListTest.openGroup, taps one
 * photo, and starts ActPhotos from the intent that tap produced. The movie tests wait on the
 * progress dialog by sleeping and idling the main thread. They then check the movie folder and
 * read the frame count with jcodec.
 */
package com.selvato.everydayphotos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selvato.rangebar.RangeBar;

import java.io.File;
import java.time.Duration;

import org.jcodec.common.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo viewer with its slideshow, and the movie of a range of photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void viewerPagesByButtonsAndSwipeAndSlideshowStopsAtTheEnd() {
		// Three photos from the same month; index 1 is the second photo of the list, so the viewer
		// opens on page 2 of 3.
		ActPhotos act = openPhoto(1, PhotoListTest.at(2024, 1, 5, 10, 0), PhotoListTest.at(2024, 1, 6, 10, 0),
				PhotoListTest.at(2024, 1, 7, 10, 0));
		assertPage(act, "2", "3");
		assertEquals("http://adserver.example/Ads/EverydayPhotos.html", GroupsTest.adUrl(act.findViewById(R.id.adview_photos)));
		act.findViewById(R.id.btnNext).performClick();
		assertPage(act, "3", "3");
		act.findViewById(R.id.btnPrev).performClick();
		act.findViewById(R.id.btnPrev).performClick();
		assertPage(act, "1", "3");
		View photo = act.findViewById(R.id.imgPhoto);
		long now = SystemClock.uptimeMillis();
		// Dragging left by 100 px from x 250 to x 150 turns to the next page.
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 100, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 100, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 100, 0));
		assertPage(act, "2", "3");

		// While the slideshow runs, Next is disabled; two seconds of main-looper time reach the
		// last page, where it stops and enables Next again.
		act.findViewById(R.id.btnSlideShow).performClick();
		assertFalse(act.findViewById(R.id.btnNext).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertPage(act, "3", "3");
		assertTrue(act.findViewById(R.id.btnNext).isEnabled());
	}

	@Test
	public void movieOfTheChosenRangeHasOneFrameAPhoto() throws Exception {
		ActPhotos act = openPhoto(0, PhotoListTest.at(2024, 1, 5, 10, 0), PhotoListTest.at(2024, 1, 6, 10, 0),
				PhotoListTest.at(2024, 1, 7, 10, 0));
		shadowOf(act).clickMenuItem(R.id.mnuShareMovie);
		Device.idle();
		RangeBar bar = Device.dialog().findViewById(R.id.rbMovieRange);
		// Grabs the right thumb at the bar's inner right edge and drags it to the middle, which
		// moves the end page from 3 to 2.
		float right = bar.getWidth() - bar.getPaddingRight() - 1;
		float middle = bar.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, middle, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, middle, bar.getHeight() / 2f, 0));
		assertEquals("2", ((TextView)Device.dialog().findViewById(R.id.txtMovieEndPage)).getText().toString());
		Device.tap(android.content.DialogInterface.BUTTON_POSITIVE);

		ProgressDialog progress = (ProgressDialog)ShadowDialog.getLatestDialog();
		// A range of two photos gives a progress maximum of 2; then up to ten seconds are allowed
		// for the dialog to close.
		assertEquals(2, progress.getMax());
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(100);
			Device.idle();
		}
		File[] movies = new File(MdlCmn.PATH_MOVIE).listFiles();
		assertEquals(1, movies.length);
		// The movie has one video frame for each photo in the range.
		assertEquals(2, new MP4Demuxer(NIOUtils.readableFileChannel(movies[0])).getVideoTrack().getFrameCount());
	}

	@Test
	public void cancelledMovieIsDeleted() throws Exception {
		// Eight photos, so the encoding is still running when cancel is pressed.
		java.util.Calendar[] times = new java.util.Calendar[8];
		for (int i = 0; i < times.length; i++) {
			times[i] = PhotoListTest.at(2024, 1, i + 1, 10, 0);
		}
		ActPhotos act = openPhoto(0, times);
		shadowOf(act).clickMenuItem(R.id.mnuShareMovie);
		Device.tap(android.content.DialogInterface.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog)ShadowDialog.getLatestDialog();
		View cancel = progress.getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
		// Waits up to two seconds for the cancel button to become enabled before clicking it.
		for (int i = 0; i < 100 && !cancel.isEnabled(); i++) {
			Thread.sleep(20);
			Device.idle();
		}
		cancel.performClick();
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(100);
			Device.idle();
		}
		// Progress below 8 shows the encoding stopped early; the partly written movie must be
		// gone.
		assertTrue(progress.getProgress() < 8);
		assertEquals(act.getString(R.string.has_been_canceled), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(MdlCmn.PATH_MOVIE).listFiles().length);
	}

	@Test
	public void movieNeedsTwoPhotos() {
		// A single photo is too few for a movie, so the menu item only shows a toast.
		ActPhotos act = openPhoto(0, PhotoListTest.at(2024, 1, 5, 10, 0));
		shadowOf(act).clickMenuItem(R.id.mnuShareMovie);
		assertEquals(act.getString(R.string.take_more_pictures), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the photo list of a new group with photos at the given times and taps the index-th photo. */
	private static ActPhotos openPhoto(int index, java.util.Calendar... times) {
		ActPhotoList list = PhotoListTest.openGroup("Cat", times);
		GridView gv = list.findViewById(R.id.gvPhotos);
		// Cells 0 to 2 are the month header, so photo index i sits at cell 3 + i.
		int position = 3 + index;
		gv.performItemClick(gv.getChildAt(position), position, position);
		return Device.start(ActPhotos.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
	}

	private static void assertPage(ActPhotos act, String page, String total) {
		// Compares page and total as one string, so a failure shows both.
		assertEquals(page + "/" + total, ((TextView)act.findViewById(R.id.txtPage)).getText() + "/"
				+ ((TextView)act.findViewById(R.id.txtTotalPages)).getText());
	}
}
