/*
 * Holds process-wide scene graph state in static fields. initialize stores the application
 * context, loads the native libraries and installs the base packages; prepare then passes the
 * files directory and the current locale to native code. Each runs at most once per process
 * through its own flag. initialize must come first, because prepare and getUIPackagesDirectory
 * read the stored context.
 */
package com.talnelix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.IOException;

public class SceneGraph {
	
	private static String mUserAgent = null;
	private static Context mContext = null;
	private static boolean mHasInitialized = false;
	private static boolean mHasPrepared = false;

	public static Context getAppContext() {
		return mContext;
	}

	public static String getUIPackagesDirectory(){
		return getAppContext().getFilesDir().getAbsolutePath();
	}
	
	public static void initialize(Context context, String name) {
		if (!mHasInitialized) {
			mHasInitialized = true;
			mContext = context;
			loadLibraries();
			installBasePackages();
		}
	}
	
	public static void prepare(Context context, String name) {
		if (!mHasPrepared) {
			mHasPrepared = true;
			String packagesDir = getUIPackagesDirectory();
			// Both values are lowercased with a fixed locale, so en_US becomes en_us and the
			// language becomes en.
			String locale = context.getResources().getConfiguration().locale.toString().toLowerCase(java.util.Locale.US);
			String language = context.getResources().getConfiguration().locale.getLanguage().toLowerCase(java.util.Locale.US);
			initWithoutContext(packagesDir, packagesDir, locale,language);
		}
	}
	
	public static String getPackageVersion() {
		assert(mContext!=null);
		// The empty string is returned when the app's own package info cannot be found; the same
		// holds for getPackageVersionName.
		String version = "";
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
			version = Integer.toString(pInfo.versionCode);
		} catch (NameNotFoundException e) {
		}
		return version;
	}
	
	public static String getPackageVersionName() {
		assert(mContext!=null);
		String version = "";
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
			version = pInfo.versionName;
		} catch (NameNotFoundException e) {
			
		}
		return version;
	}
	
	private static native void initWithoutContext(String softwareDir, String uiDir, String locale, String language);

	/**
	 * This uses the PackageManager of this package, not Android's. Each install has its own try,
	 * so a failure in the first still lets the second run.
	 */
	private static void installBasePackages() {
		try {
			PackageManager.installPackage(mContext, "primitives.mp3", "primitives");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try{
			PackageManager.installPackage(mContext, "ui.mp3", "ui");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void loadLibraries() {
		System.loadLibrary("stlport_shared");
		System.loadLibrary("scenegraph");
		
		// Same API-level test as NativeRenderer's camera: the froyo glue is loaded outside API
		// levels 5 to 7, and the eclair glue on them.
		if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ECLAIR_MR1 && android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ECLAIR && android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ECLAIR_0_1) {
			System.loadLibrary("scenegraph_glue_froyo");
		} else {
			System.loadLibrary("scenegraph_glue_eclair");
		}
	}
	
	public static int getSceneGraphApiVersion() {
		return nativeGetSceneGraphApiVersion();
	}
		private static native int nativeGetSceneGraphApiVersion();


	public static long generateUid() {
		long uid = android.os.SystemClock.elapsedRealtime() & 0xFFFFFFFFL;
		uid <<= 32;
		uid += (System.currentTimeMillis() & 0xFFFFFFFFL );
		return uid;
	}
	
}
