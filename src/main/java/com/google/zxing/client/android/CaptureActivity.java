/*
 * Ties the camera's lifetime to the content SurfaceView's surface, and the camera field is the
 * state shared between the callbacks. surfaceCreated opens the camera and starts a preview with
 * this activity as the frame callback. surfaceDestroyed clears that callback, stops the preview
 * and releases the camera. Each preview frame goes through onPreviewFrame into decode, which
 * receives the frame's current preview size.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talreria.core.HTMLViewActivity;

/**
 * The app's scanner: shows the camera preview and decodes its frames with zxing. The first code
 * read goes back to HTMLViewActivity through its static barCode and lastURL fields (lastURL from
 * the LastUrl extra), then the scanner finishes.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Camera.open gives null without a back camera and throws when the camera is refused;
		// either way the screen stays empty.
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "Unable to open the camera", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Clearing the callback first stops frames from arriving for a camera that is about to
			// be released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Nulling the field lets a later surfaceCreated open a fresh camera and makes a second
			// destroy do nothing.
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read for every frame so that the luminance source matches the preview the
		// camera actually delivers.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decode(data, size.width, size.height);
	}

	/**
	 * Decodes one preview frame (NV21: its first width*height bytes are the luminance). A frame
	 * without a code changes nothing, so scanning goes on with the next frame.
	 */
	public void decode(byte[] data, int width, int height) {
		try {
			// The crop spans the whole frame (left 0, top 0, full width and height), and false
			// means no horizontal flip. HybridBinarizer turns the luminance into black and white
			// before MultiFormatReader tries its formats.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
			// Both fields are set before finish, so they already hold the result when the scanner
			// closes.
			HTMLViewActivity.barCode = result.getText();
			HTMLViewActivity.lastURL = getIntent().getStringExtra(HTMLViewActivity.LAST_URL);
			finish();
		} catch (NotFoundException e) {
		}
	}
}
