package com.selvato.everydayphotos;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview surface of ActCamera. The camera is handed the surface when it is ready, gets the
 * largest supported preview size that fits the view, and stops previewing when the surface goes.
 */
public class ClsPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera = null;

	public ClsPreview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	/**
	 * null detaches the camera, which the caller then releases.
	 */
	public void setCamera(Camera camera) {
		mCamera = camera;
		if (mCamera != null && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
			startPreview(getHolder(), getWidth(), getHeight());
		}
	}

	/**
	 * Hands the surface to a newly opened camera; the caller starts its preview.
	 */
	public void switchCamera(Camera camera) {
		mCamera = camera;
		attach(getHolder(), getWidth(), getHeight());
	}

	/**
	 * surfaceChanged, which always follows, hands the surface to the camera.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			startPreview(holder, width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	private void startPreview(SurfaceHolder holder, int width, int height) {
		attach(holder, width, height);
		mCamera.startPreview();
	}

	private void attach(SurfaceHolder holder, int width, int height) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPreviewSize(width, height);
	}

	/**
	 * Takes the largest supported size that fits width x height, or the smallest when none fits.
	 */
	private void setPreviewSize(int width, int height) {
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return;
		}
		Camera.Size best = null;
		Camera.Size smallest = sizes.get(0);
		for (Camera.Size size : sizes) {
			if (size.width * size.height < smallest.width * smallest.height) {
				smallest = size;
			}
			if (size.width <= width && size.height <= height
					&& (best == null || size.width * size.height > best.width * best.height)) {
				best = size;
			}
		}
		if (best == null) {
			best = smallest;
		}
		params.setPreviewSize(best.width, best.height);
		mCamera.setParameters(params);
	}
}
