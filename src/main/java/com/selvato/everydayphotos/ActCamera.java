/*
 * Runs a full-screen camera screen that takes one photo for the group id passed in the launching
 * intent, overlays that group's guide image, and lets the user save or discard the shot. The
 * activity switches between a live camera mode and a review mode through changeMode, and that
 * switch also turns the orientation listener on or off. The listener keeps mDegrees up to date and
 * rotates the button icons. The picture callback uses mDegrees to build a downscaled review
 * bitmap, and the save button hands that same angle to MdlCmn. The camera is opened in onResume
 * and released in onPause, so every camera call must check for a null handle or run only while
 * resumed.
 */
package com.selvato.everydayphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Calendar;

public class ActCamera extends Activity implements OnClickListener , OnTouchListener {

    /**
     * Index of the camera that is open now; switchCam advances it and createPreview reads it to
     * tell whether that camera faces the front.
     */
    int cameraCurrentlyLocked;
    int numberOfCameras;
    private ClsPreview mPreview;
    OrientationEventListener mOrientationListener;

    /**
     * Stays 0 when no camera reports back-facing, because the loop in onCreate only assigns on a
     * match.
     */
    int defaultCameraId;
    Camera mCamera;

    private final int MODE_CAMERA = 0;
    private final int MODE_PREVIEW = 1;
    /**
     * Downscaled shot shown in review mode; it is what the save button writes.
     */
    Bitmap mBmpPreview = null;
    /**
     * Guards against a second save from repeated taps; it is reset each time review mode is
     * entered.
     */
    boolean isSaved=false;
    /**
     * Starts at -1 so the first valid sensor reading always differs from it and triggers the first
     * icon rotation.
     */
    int mDegrees=-1;
    int mMode=MODE_CAMERA;

    /**
     * Focus results are ignored; autofocus is only started so the lens adjusts before the next
     * shot.
     */
    private Camera.AutoFocusCallback mAutoFocusListener = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };
    /**
     * Receives the JPEG bytes from takePicture and turns them into the review bitmap.
     */
    private Camera.PictureCallback mPictureListener = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data != null) {
                try {
                    // Entering review mode first disables the orientation listener, so mDegrees is
                    // frozen before createPreview and the later save read it.
                    changeMode(MODE_PREVIEW);
                    mBmpPreview = createPreview(data, mDegrees);
                    ImageView imgPreview = (ImageView)findViewById(R.id.imgPreview);
                    imgPreview.setImageBitmap(mBmpPreview);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(ActCamera.this, R.string.failed_to_take_pic, Toast.LENGTH_SHORT).show();
                    changeMode(MODE_CAMERA);
                    mCamera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ActCamera.this, R.string.failed_to_take_pic, Toast.LENGTH_SHORT).show();
                    changeMode(MODE_CAMERA);
                    mCamera.startPreview();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.camera);
        LinearLayout linPreview  = (LinearLayout)findViewById(R.id.linPreview);
        ImageButton btnSwitchCam = (ImageButton)findViewById(R.id.btnSwitchCam);
        ImageButton btnTakePic   = (ImageButton)findViewById(R.id.btnTakePic);
        ImageButton btnSave      = (ImageButton)findViewById(R.id.btnSave);
        ImageButton btnCancel    = (ImageButton)findViewById(R.id.btnCancel);

        mPreview = new ClsPreview(this);
        linPreview.addView(mPreview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        btnSwitchCam.setOnClickListener(this);
        btnTakePic.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        mPreview.setOnTouchListener(this);

        // Camera ids run from 0 to numberOfCameras - 1, so this count also bounds the wrap-around
        // in switchCam.
        numberOfCameras = Camera.getNumberOfCameras();

        CameraInfo cameraInfo = new CameraInfo();
        // The loop does not stop at the first match, so the default becomes the highest-numbered
        // back-facing camera.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                defaultCameraId = i;
            }
        }

        if (numberOfCameras == 1) {
            btnSwitchCam.setVisibility(View.GONE);
        }

        // Must run after setContentView because it looks up imgGuide.
        getGuideInfo();

        mOrientationListener = createOriListener();

        // Shows the camera layout and enables the shutter and orientation listener before the
        // first resume.
        changeMode(MODE_CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is opened again on every resume, always from the default id, so a camera
        // picked with the switch button is not kept across a pause.
        mCamera = Camera.open(defaultCameraId);
        cameraCurrentlyLocked = defaultCameraId;
        mPreview.setCamera(mCamera);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // In preview mode the angle stays fixed until the taken picture is saved or dropped.
        if (mMode == MODE_CAMERA) {
            mOrientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The preview surface is detached before release so it does not keep using a released
        // camera.
        if (mCamera != null) {
            mPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mOrientationListener.disable();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-down either closes the screen (camera mode) or discards the shot and restarts
        // the live preview (review mode); the matching key-up is consumed; every other key goes to
        // the normal dispatch.
        boolean ret = false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mMode == MODE_CAMERA) {
                    finish();
                } else {
                    changeMode(MODE_CAMERA);
                    mCamera.startPreview();
                }
            }else{
                ret = true;
            }
        }else{
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each finger-down starts a fresh autofocus; returning false leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            myAutoFocus();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnSwitchCam:
                switchCam();
                break;
            case R.id.btnTakePic:
                // The shutter stays disabled until changeMode(MODE_CAMERA) runs again, which
                // blocks a second takePicture while the first is in progress.
                setButtonEnabled(false);
                myTakePicture();
                break;
            // Discards the shot; the preview must be restarted because takePicture stopped it.
            case R.id.btnCancel:
                changeMode(MODE_CAMERA);
                mCamera.startPreview();
                break;
            case R.id.btnSave:
                if (!isSaved) {
                    Intent intent = getIntent();
                    // -1 is the fallback when the launching intent carries no group id.
                    long rcvGrpId = intent.getLongExtra("intent_key_groupid", -1);
                    Calendar nowTime = Calendar.getInstance();
                    // One Calendar instance is used for both the check and the save, so both see
                    // the same moment.
                    if (!MdlCmn.isRegistered(this, rcvGrpId, nowTime)) {
                        boolean ret = MdlCmn.savePic(this, rcvGrpId, nowTime, mBmpPreview, mDegrees);
                        if (!ret) {
                            Toast.makeText(ActCamera.this, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ActCamera.this, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                    }
                    // Set and finish run whether or not the save succeeded, so a failed save still
                    // closes the screen after the toast.
                    isSaved = true;
                    finish();
                }
                break;
        }
    }

    /**
     * Cycles through the cameras in id order: with three cameras and id 2 open, (2 + 1) % 3 opens
     * id 0.
     */
    private void switchCam() {
        if (numberOfCameras == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getString(R.string.only_one_camera))
                    .setNegativeButton(R.string.close, null)
                    .show();
        } else {
            // The current camera must be released before another is opened.
            if (mCamera != null) {
                mCamera.stopPreview();
                mPreview.setCamera(null);
                mCamera.release();
                mCamera = null;
            }
            mCamera = Camera.open((cameraCurrentlyLocked + 1) % numberOfCameras);
            cameraCurrentlyLocked = (cameraCurrentlyLocked + 1) % numberOfCameras;
            // The preview view is told about the new camera before the preview starts.
            mPreview.switchCamera(mCamera);
            mCamera.startPreview();
        }
    }

    private boolean hasFeatureAutoFocus() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /**
     * Cancels any running focus pass before starting a new one; does nothing on devices without
     * autofocus or while no camera is open.
     */
    public void myAutoFocus() {
        if (hasFeatureAutoFocus()) {
            if (mCamera != null) {
                mCamera.cancelAutoFocus();
                mCamera.autoFocus(mAutoFocusListener);
            }
        }
    }

    public void myTakePicture() {
        if (mCamera != null) {
            mCamera.takePicture(new Camera.ShutterCallback() {
                                @Override
                                public void onShutter() {
                                }
                            },
                    null, mPictureListener);
        }
    }

    /**
     * Decodes in two passes: the first reads only the image size, the second decodes with a sample
     * size, and then a matrix shrinks the result to at most MdlCmn.SIZE_PHOTO on its longer side.
     */
    private Bitmap createPreview(byte[] data, int degrees) {

        Matrix mtr = new Matrix();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        // The sample size is the longer side divided by SIZE_PHOTO, rounded down; a shot whose
        // longer side is four times SIZE_PHOTO decodes at a quarter size, and a value of 0 or 1
        // decodes at full size.
        int size = 0;
        if (opt.outWidth < opt.outHeight) {
            size = (int) Math.floor(opt.outHeight / MdlCmn.SIZE_PHOTO);
        } else {
            size = (int) Math.floor(opt.outWidth / MdlCmn.SIZE_PHOTO);
        }
        opt.inSampleSize = size;
        opt.inJustDecodeBounds = false;
        Bitmap bmpWork = BitmapFactory.decodeByteArray(data, 0, data.length, opt);

        // The scale is computed on the subsampled bitmap and applied only when below 1, so small
        // images are never enlarged.
        float scale;
        if (bmpWork.getWidth() < bmpWork.getHeight()) {
            scale = MdlCmn.SIZE_PHOTO / bmpWork.getHeight();
        } else {
            scale = MdlCmn.SIZE_PHOTO / bmpWork.getWidth();
        }
        if (scale < 1.0f) {
            mtr.postScale(scale, scale);
        }

        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraCurrentlyLocked, cameraInfo);
        // Scaling both axes by -1 equals a 180-degree turn.
        if ((cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) && (mDegrees == 90 || mDegrees == 270)) {
            // 回転角度が90度または270度の場合は向きが逆になるのを元に戻す
            mtr.preScale(-1f, -1f);
        }
        // With filtering off and an identity matrix, createBitmap can return the source itself,
        // which is why the recycle below is skipped when the two are the same object.
        Bitmap bmp = Bitmap.createBitmap(bmpWork, 0, 0, bmpWork.getWidth(), bmpWork.getHeight(), mtr, false);
        if (!bmp.equals(bmpWork)) {
            bmpWork.recycle();
        }

        return bmp;
    }

    /**
     * Shows one of the two layouts and records the mode; camera mode re-enables the shutter and
     * the orientation listener, and review mode clears isSaved and stops orientation updates.
     */
    private void changeMode(int mode) {

        RelativeLayout rlCamera = (RelativeLayout) findViewById(R.id.rlCamera);
        RelativeLayout rlPreview = (RelativeLayout) findViewById(R.id.rlPreview);
        if (mode == MODE_CAMERA) {
            rlCamera.setVisibility(View.VISIBLE);
            rlPreview.setVisibility(View.GONE);
            setButtonEnabled(true);
            mOrientationListener.enable();
        } else {
            rlCamera.setVisibility(View.GONE);
            rlPreview.setVisibility(View.VISIBLE);
            isSaved = false;
            mOrientationListener.disable();
        }
        mMode = mode;
    }

    /**
     * Maps the sensor angle to one of four mDegrees values: above 0 to 45 and above 315 to 360
     * give 90, above 45 to 135 give 180, above 135 to 225 give 270, and above 225 to 315 give 0.
     * For example, a reading of 100 sets 180, and the icons are then turned by -180.
     */
    private OrientationEventListener createOriListener() {

        return new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int sensorDegree) {
                if (sensorDegree != ORIENTATION_UNKNOWN) {
                    int degrees;
                    if ((sensorDegree > 0 && sensorDegree <= 45) ||
                            (sensorDegree > 315 && sensorDegree <= 360)) {
                        degrees = 90;
                    } else if (sensorDegree > 45 && sensorDegree <= 135) {
                        degrees = 180;
                    } else if (sensorDegree > 135 && sensorDegree <= 225) {
                        degrees = 270;
                    } else if (sensorDegree > 225 && sensorDegree <= 315) {
                        degrees = 0;
                    } else {
                        // A reading of exactly 0 falls outside every range, so the previous angle
                        // is kept.
                        degrees = mDegrees;
                    }
                    // Icons are redrawn only when the angle bucket changes, not on every sensor
                    // event.
                    if (mDegrees != degrees) {
                        mDegrees = degrees;
                        rotateIcons(-mDegrees);
                    }
                }
            }
        };
    }

    /**
     * Reloads all four button icons from resources and turns them by the given angle, so the turn
     * always starts from the unrotated source and never accumulates; 0 skips the matrix step.
     */
    public void rotateIcons(float degrees) {

        Bitmap bmpSwitchCam;
        Bitmap bmpCamera;
        Bitmap bmpSave;
        Bitmap bmpCancel;

        if (degrees == 0) {
            bmpSwitchCam = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_switch_cam_white);
            bmpCamera = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_camera_white);
            bmpSave = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_save_white);
            bmpCancel = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_cross_white);
        } else {
            Bitmap srcBmpSwitchCam = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_switch_cam_white);
            Bitmap srcBmpCamera = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_camera_white);
            Bitmap srcBmpSave = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_save_white);
            Bitmap srcBmpCancel = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_cross_white);
            Matrix mtr = new Matrix();
            mtr.setRotate(degrees);
            bmpSwitchCam = Bitmap.createBitmap(srcBmpSwitchCam, 0, 0, srcBmpSwitchCam.getWidth(), srcBmpSwitchCam.getHeight(), mtr, true);
            bmpCamera = Bitmap.createBitmap(srcBmpCamera, 0, 0, srcBmpCamera.getWidth(), srcBmpCamera.getHeight(), mtr, true);
            bmpSave = Bitmap.createBitmap(srcBmpSave, 0, 0, srcBmpSave.getWidth(), srcBmpSave.getHeight(), mtr, true);
            bmpCancel = Bitmap.createBitmap(srcBmpCancel, 0, 0, srcBmpCancel.getWidth(), srcBmpCancel.getHeight(), mtr, true);
            // The sources can be recycled because createBitmap with a rotation matrix produced new
            // bitmaps.
            srcBmpSwitchCam.recycle();
            srcBmpCamera.recycle();
            srcBmpSave.recycle();
            srcBmpCancel.recycle();
        }

        ImageButton btnSwitchCam = (ImageButton) findViewById(R.id.btnSwitchCam);
        ImageButton btnTakePic   = (ImageButton) findViewById(R.id.btnTakePic);
        ImageButton btnSave      = (ImageButton) findViewById(R.id.btnSave);
        ImageButton btnCancel    = (ImageButton) findViewById(R.id.btnCancel);

        btnSwitchCam.setImageBitmap(bmpSwitchCam);
        btnTakePic.setImageBitmap(bmpCamera);
        btnSave.setImageBitmap(bmpSave);
        btnCancel.setImageBitmap(bmpCancel);
    }

    /**
     * Loads the guide settings of the group given in the intent and applies them to imgGuide; if
     * the query fails, only the stack trace is printed and the guide keeps its layout defaults.
     */
    private void getGuideInfo() {
        Intent intent = getIntent();
        long rcvGrpId = intent.getLongExtra("intent_key_groupid", -1);
        ClsDBOpenHelper dbHelper = new ClsDBOpenHelper(this);
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            String strSql;
            strSql = "SELECT guideType,guidePaddingLeft,guidePaddingTop,guidePaddingRight,guidePaddingBottom" +
                    " FROM Groups WHERE id = " + rcvGrpId;
            cursor = db.rawQuery(strSql, null);
            ImageView imgGuide = (ImageView)findViewById(R.id.imgGuide);
            if (cursor.moveToFirst()) {
                do {
                    int guideType = cursor.getInt(cursor.getColumnIndex("guideType"));
                    int paddingL = cursor.getInt(cursor.getColumnIndex("guidePaddingLeft"));
                    int paddingT = cursor.getInt(cursor.getColumnIndex("guidePaddingTop"));
                    int paddingR = cursor.getInt(cursor.getColumnIndex("guidePaddingRight"));
                    int paddingB = cursor.getInt(cursor.getColumnIndex("guidePaddingBottom"));
                    // Stored padding is scaled by screen density: 16 at density 2.0 becomes 32
                    // pixels.
                    paddingL = (int)(paddingL * getResources().getDisplayMetrics().density);
                    paddingT = (int)(paddingT * getResources().getDisplayMetrics().density);
                    paddingR = (int)(paddingR * getResources().getDisplayMetrics().density);
                    paddingB = (int)(paddingB * getResources().getDisplayMetrics().density);
                    imgGuide.setPadding(paddingL, paddingT, paddingR, paddingB);
                    // Every returned row is applied in turn, so if there are several, the last one
                    // wins.
                    setGuideType(guideType);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cursor is closed before the database, on both the success and the failure path.
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * The "no guide" type clears the image; the circle type and any unknown value both show the
     * circle drawable.
     */
    private void setGuideType(int guideType) {
        int resId;
        switch (guideType) {
            case MdlCmn.GUIDE_TYPE_NON:
                // -1 marks "no image" for the check below.
                resId = -1;
                break;
            case MdlCmn.GUIDE_TYPE_CIRCLE:
                resId = R.drawable.guide_circle;
                break;
            default:
                resId = R.drawable.guide_circle;
                break;
        }
        ImageView imgGuide = (ImageView)findViewById(R.id.imgGuide);
        if (resId == -1) {
            imgGuide.setImageBitmap(null);
        } else {
            imgGuide.setImageResource(resId);
        }
    }

    /**
     * Only the shutter button is toggled; the other buttons stay clickable.
     */
    private void setButtonEnabled(boolean enabled) {
        ImageButton btnTakePic   = (ImageButton)findViewById(R.id.btnTakePic);
        btnTakePic.setEnabled(enabled);
    }
}
