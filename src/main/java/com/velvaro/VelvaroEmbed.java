package com.velvaro;

import android.content.Context;
import android.os.Build;

import com.talnelix.AndroidSceneGraph.ZapcodeActivity;
import com.talnelix.PackageManager;
import com.talnelix.SceneGraph;
import com.talnelix.embed.EmbedActivity;
import com.talnelix.embed.ZapcodePreloadActivity;

import java.io.IOException;

public class VelvaroEmbed {

	public final static String CONTENT_KEY = "contentkey";
	public final static String PRELOAD_KEY = "preloadkey";

    /**
     * Checks compatibility using the stricter high-end requirements.
     */
	public static boolean isCompatibleHighEnd(Context context) {
		return isCompatibleImpl(context, true);
	}

    /**
     * Checks compatibility using the normal requirements.
     */
	public static boolean isCompatible(Context context) {
		return isCompatibleImpl(context, false);
	}

	/**
	 * Rejects by API level, then by exact model name, then by missing camera. The high-end mode
	 * only adds the API 8 floor.
	 */
	private static boolean isCompatibleImpl(Context context, boolean requireCameraVideo) {

		// Below API 8 only non-Motorola devices are accepted, and only in normal mode
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO && (requireCameraVideo || android.os.Build.MANUFACTURER.equalsIgnoreCase("Motorola")))
			return false;

		// Listed models are rejected at any API level.
		if (android.os.Build.MODEL.equalsIgnoreCase("Hero"))
			return false;

		if (android.os.Build.MODEL.equalsIgnoreCase("HERO200"))
			return false;

		if (android.os.Build.MODEL.equalsIgnoreCase("Hero CDMA"))
			return false;

		if (android.os.Build.MODEL.equalsIgnoreCase("HTC Hero"))
			return false;

		// This one model name is compared case-sensitively, unlike the others.
		if (android.os.Build.MODEL.equals("HTC Wildfire"))
			return false;

		if (android.os.Build.MODEL.equalsIgnoreCase("HTC Magic"))
			return false;

		if (android.os.Build.MODEL.equalsIgnoreCase("Tmobile Mytouch 3g"))
			return false;

		if (android.os.Build.MODEL.equalsIgnoreCase("CLIQ"))
			return false;

		if (android.os.Build.MODEL.equalsIgnoreCase("MB200"))
			return false;

		if (android.os.Build.MODEL.equalsIgnoreCase("MB300"))
			return false;

		if (android.os.Build.MODEL.equalsIgnoreCase("Galaxy"))
			return false;

		if (android.os.Build.MODEL.equalsIgnoreCase("I7500"))
			return false;

		if (!context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA))
			return false;

		// Together with the earlier check, API 5 to 7 passes only in normal mode and on
		// non-Motorola devices.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR)
			return false;

		return true;
	}

	public static Class<?> getClassForIntent() {
		return EmbedActivity.class;
	}

	public static Class<?> getZapcodeClassForIntent() {
		return ZapcodeActivity.class;
	}

	public static Class<?> getZapcodePreloadClassForIntent() {
		return ZapcodePreloadActivity.class;
	}

	/**
	 * Initializes the scene graph and installs the given content package.
	 * @param appContext context used for initialization and installation
	 * @param assetFilename filename of the package within the assets folder
	 * @param contentKey key identifying the installed content
	 * @param version version of the package
	 */
	public static void preloadContent(Context appContext, String assetFilename, String contentKey, int version) {
		// Initialization runs before installing, so the install sees an initialized scene graph.
		SceneGraph.initialize(appContext, "VelvaroEmbed");

		try {
			PackageManager.installPackage(appContext, assetFilename, contentKey, version);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
