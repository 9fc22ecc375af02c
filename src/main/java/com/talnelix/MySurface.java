/*
 * Owns a NativeRenderer built with the camera preview and forwards touches and pause/resume to it,
 * after GLSurfaceView's own handling. Touch fields live in the renderer and are written only while
 * this class holds its touchLock.
 */
package com.talnelix;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceView;

/** The GL surface the scene graph draws on. Touches are handed to the renderer, which reads them on the next frame. */
public class MySurface extends GLSurfaceView {
	// Longest wait for the renderer to draw a frame that sees a click
	private static final long CLICK_FRAME_WAIT_MS = 100;

	private NativeRenderer mRenderer;

	public MySurface(Activity activity, SurfaceView cameraPreview) {
		super(activity);
		mRenderer = new NativeRenderer(activity, cameraPreview);
		setRenderer(mRenderer);
	}

	public boolean onTouchEvent(MotionEvent event) {
		synchronized(mRenderer.touchLock) {
			mRenderer.touchX = (int)event.getX();
			mRenderer.touchY = (int)event.getY();
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mRenderer.fingerDown = true;
				mRenderer.clickDown = true;
				// The click lasts until a frame has been drawn with it
				try {
					// wait releases touchLock so the render thread can take it, and returns on
					// notify or after 100 ms, whichever comes first.
					mRenderer.touchLock.wait(CLICK_FRAME_WAIT_MS);
				} catch (InterruptedException e) {
				}
				mRenderer.clickDown = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mRenderer.fingerDown = false;
				break;
			}
		}
		// Returning true consumes every event, so later moves and the up keep coming to this view.
		return true;
	}

	public void onPause() {
		super.onPause();
		mRenderer.onPause();
	}

	public void onResume() {
		super.onResume();
		mRenderer.onResume();
	}
}
