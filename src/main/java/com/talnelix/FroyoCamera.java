/*
 * Wraps one Camera whose preview renders into the given SurfaceView; the activity argument is not
 * kept. open must come before close, because close uses the camera that open created.
 */
package com.talnelix;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;

/** The camera preview behind the scene graph, shown on a SurfaceView (API level 8 and up). */
public class FroyoCamera {
	private SurfaceView mPreview;
	private Camera mCamera = null;

	public FroyoCamera(Activity activity, SurfaceView preview) {
		mPreview = preview;
	}

	public void open() {
		mCamera = Camera.open();
		try {
			mCamera.setPreviewDisplay(mPreview.getHolder());
		} catch (IOException e) {
			Log.w("ASG", "Camera preview display failed", e);
		}
		mCamera.startPreview();
	}

	public void close() {
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}
}
