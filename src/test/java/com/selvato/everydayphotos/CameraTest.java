/*
 * Drives ActCamera, opened from a new group's photo list, with a single back-facing camera
 * registered in Robolectric's camera shadow. The first test takes a picture, cancels back to the
 * live preview, takes another and saves it, then checks that the group has one Photos row and
 * non-empty photo and thumbnail files. The second test checks that switching with one camera shows
 * a message, and that a touch on the preview requests autofocus once that feature is declared.
 */
package com.selvato.everydayphotos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** Taking a photo for a group with the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActCamera cam;
	private long groupId;

	@Before
	public void setUp() {
		Device.setUp();
		// The camera list is cleared and given only one back camera at id 0, so the switch button
		// finds a single camera.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ActPhotoList list = PhotoListTest.openGroup("Cat");
		// The group id comes from the intent that opened the list.
		groupId = list.getIntent().getLongExtra(MdlCmn.INTENT_KEY_GROUPID, -1);
		list.findViewById(R.id.btnLauncheCam).performClick();
		// The click only records the intent; Device.start builds ActCamera from it.
		cam = Device.start(ActCamera.class, shadowOf(app).getNextStartedActivity()).get();
	}

	@Test
	public void shutterShowsPictureAndSaveStoresItForTheGroup() {
		ImageView guide = cam.findViewById(R.id.imgGuide);
		// The guide image is compared by constant state, since drawables are new instances on each
		// call.
		assertEquals(cam.getDrawable(R.drawable.guide_circle).getConstantState(), guide.getDrawable().getConstantState());

		cam.findViewById(R.id.btnTakePic).performClick();
		Device.idle();
		assertEquals(View.VISIBLE, cam.findViewById(R.id.rlPreview).getVisibility());
		assertEquals(1280, ((BitmapDrawable)((ImageView)cam.findViewById(R.id.imgPreview)).getDrawable()).getBitmap().getWidth());
		cam.findViewById(R.id.btnCancel).performClick();
		assertEquals(View.VISIBLE, cam.findViewById(R.id.rlCamera).getVisibility());
		// Cancel must start the preview again on the same camera.
		assertTrue(shadowOf(cam.mCamera).isPreviewing());

		cam.findViewById(R.id.btnTakePic).performClick();
		Device.idle();
		cam.findViewById(R.id.btnSave).performClick();
		// Save finishes the activity; the stored row and files are checked afterwards.
		assertTrue(cam.isFinishing());
		List<String> files = GroupsTest.query("SELECT fileName FROM Photos WHERE groupId = " + groupId);
		assertEquals(1, files.size());
		// Both files carry the stored file name under the folder named by the group id.
		assertTrue(new File(MdlCmn.PATH_PHOTOS + "/" + groupId + "/" + files.get(0)).length() > 0);
		assertTrue(new File(MdlCmn.PATH_THUMBS + "/" + groupId + "/" + files.get(0)).length() > 0);
	}

	@Test
	public void oneCameraCannotSwitchAndATapFocuses() {
		cam.findViewById(R.id.btnSwitchCam).performClick();
		assertEquals(cam.getString(R.string.only_one_camera), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Autofocus is declared only after the switch check, just before the touch at (10, 10) on
		// the first child of linPreview.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		View preview = ((ViewGroup)cam.findViewById(R.id.linPreview)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(shadowOf(cam.mCamera).hasRequestedAutoFocus());
	}
}
