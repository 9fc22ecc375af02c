/*
 * Bridges a GLSurfaceView renderer to native code. Each GL callback forwards to a static native
 * method, and pause and resume also close and reopen the camera when one exists. Other code writes
 * the touch state into public fields, and every frame passes those values to nativeRender. After
 * each frame, one thread waiting on touchLock is woken.
 */
package com.talnelix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** This interfaces directly to the OpenGL layer. It is a simple class that delegates the majority of its calls to the underlying native binding.
 The camera is not delegated to the native layer and instead handled here. */
class NativeRenderer implements android.opengl.GLSurfaceView.Renderer {
	/**
	 * Notified after every rendered frame, so a thread can wait on it until the current touch
	 * values have been passed to a frame.
	 */
	public Object touchLock = new Object();
	public int touchX = -1;
	public int touchY = -1;
	public boolean fingerDown = false;
	public boolean clickDown = false;
	
	private FroyoCamera mCamera = null;

	/** The camera is only created on API levels other than 5, 6 and 7. */
	public NativeRenderer(android.app.Activity activity, android.view.SurfaceView cameraPreview) {
		if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ECLAIR_MR1 && android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ECLAIR && android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ECLAIR_0_1) {
			mCamera = new FroyoCamera(activity, cameraPreview);
		}
	}

	// Generate a UID by combining the time since boot and the system date and time
	public long generateUid() {
		// The upper 32 bits hold the low 32 bits of uptime in milliseconds, and the lower 32 bits
		// hold the low 32 bits of wall-clock milliseconds. For uptime 5 and clock 7, the result is
		// (5<<32)+7 = 21474836487.
		long uid = android.os.SystemClock.elapsedRealtime() & 0xFFFFFFFFL;
		uid <<= 32;
		uid += (System.currentTimeMillis() & 0xFFFFFFFFL );
		return uid;
	}
	// Native rendering entry points
	private static native void nativeRender(boolean clickDown, boolean fingerDown, int touchX, int touchY); // renders a frame and handles touch state
	private static native void nativeResize(int width, int height);	// handles a resize of the rendering surface
	private static native void nativeSurfaceCreated(); // handles the creation of a new rendering surface
	public void onDrawFrame(GL10 gl) {
		nativeRender(clickDown, fingerDown, touchX, touchY);
		synchronized(touchLock) { touchLock.notify(); }
	}
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeSurfaceCreated();
	}
	
	// Native pause handler
	private static native void nativeOnPause();
	// Native resume handler
	private static native void nativeOnResume();
	
	// Closes the camera and pauses the native side.
	public void onPause() {
		if (mCamera != null) {
			mCamera.close();
		}
		nativeOnPause();
	}
	
	// Opens the camera and resumes the native side.
	public void onResume() {
		if (mCamera != null) {
			mCamera.open();
		}
		nativeOnResume();
	}
}
