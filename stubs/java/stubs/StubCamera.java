package stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device's camera, not a camera: a Robolectric shadow of android.hardware.Camera
 * whose takePicture answers with a real JPEG made at that moment, a plain grey frame of the picture
 * size in the camera's parameters, encoded by the platform. All else is Robolectric's camera.
 * It is registered in robolectric.properties, so the start and the tests both use it.
 */
@Implements(Camera.class)
public class StubCamera extends ShadowCamera {
	@RealObject private Camera realCamera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		super.takePicture(shutter, raw, null);
		if (jpeg != null) {
			Camera.Size size = getParameters().getPictureSize();
			Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.GRAY);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			frame.recycle();
			jpeg.onPictureTaken(out.toByteArray(), realCamera);
		}
	}
}
