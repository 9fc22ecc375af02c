/*
 * Sets up process-wide state once, when the application is created. The shared values live in
 * public static fields, so activities and fragments read and write them directly. onCreate fills
 * in the device id, the manufacturer, the tablet flag, a user-agent string, the data source and a
 * bit mask of device capabilities, and reads sandbox and UI switches from string resources. Unless
 * the manufacturer is the AMAZON value, it then checks cloud-messaging prerequisites, registers a
 * receiver for display messages and asks for a registration id when none is stored. isTablet
 * decides both the user-agent suffix and one capability bit.
 */
package com.talreria.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.tablet.fragment.TabletMapViewFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class App extends Application {

	/**
	 * Global handles to the current phone and tablet map fragments; nothing in this class assigns
	 * them, so they stay null until other code does.
	 */
	public static MapViewFragmentActivity.MapFragment _mapInstance;
	public static TabletMapViewFragment _tabletMapInstance;
	public static String serviceURL;
	public static String appKey;
	public static BaseAppActivityFragmentHelper baseHelper; // variable for use on Fragment Activity.
	private static String TAG = "App";
	public static String userAgent = "";
	public static String mapTag = "";
	public static String manufacturer = "";
	/**
	 * Holds "NA" until other code stores the key of the category being shown.
	 */
	public static String currentCategoryKey = "NA";
	/**
	 * Category content lists keyed by string; onCreate installs a fresh empty map, so the field is
	 * null before the application object is created.
	 */
	public static HashMap<String, CategoryContentList> ccHashMap;
	public static String instanceId = null;
	private static String DS_DENORMALIZEDSTORE = "DenormalizedStore";
	public static String GOOGLE = "google";
	public static String AMAZON = "amazon";

	public static ApplicationConfiguration ac;
	
	public static boolean isNewVersionChecked = false;
	public static GoogleAnalytics mGaInstance;
	public static int activityCount = 0;
	public static ArrayList<Activity> activityStack = new ArrayList<Activity>();
	public static boolean forceGetInsanceId = false;

	/**
	 * Capability bit mask assembled in onCreate from the MVDeviceCapability flags; it starts at 0
	 * and each detected capability contributes its bit.
	 */
	public static int deviceFeatures = 0;
	public static String datasource = "";
	public static String changeSetID = "";
	public static String supportedContentTypes = "";

	public static boolean isSandboxApp = false;
	public static boolean isSandboxLoaded = false;

	public static String deviceId = "";

	public static boolean isTablet = false;
	
	public static boolean isFragmentInitiated = false;
	public static int animCount = 0;

	public static boolean isTrackingEnabled = false;

	public static Tracker mGaTracker = null;
	public static Tracker mBallyGaTracker = null;

	/**
	 * Each capability flag is a distinct power of two from 0x1 to 0x4000, so adding each at most
	 * once, as onCreate does, equals OR-ing them, and one flag can be tested with a bitwise AND.
	 */
	private int MVDeviceCapabilityPhoneSupport=0x1;
    private int MVDeviceCapabilityTablet=0x2;
    private int MVDeviceCapabilityGyroSensor=0x4;
    private int MVDeviceCapabilityGSensor=0x8;
    private int MVDeviceCapabilityDigitalCompass=0x10;
    private int MVDeviceCapabilityProximitySensor=0x20;
    private int MVDeviceCapabilityAmbientLightSensor=0x40;
    private int MVDeviceCapabilityFrontCamera=0x80;
    private int MVDeviceCapabilityBackCamera=0x100;
    private int MVDeviceCapabilityFlashSupport=0x200;
    private int MVDeviceCapabilityARInstalled=0x400;
    private int MVDeviceCapabilityQRInstalled=0x800;
    private int MVDeviceCapabilityPDFSupport=0x1000;
    private int MVDeviceCapabilityVideoEmbbedSupport=0x2000;
    private int MVDeviceCapabilityUI2=0x4000;

	@SuppressLint({ "NewApi", "DefaultLocale" })
	@Override
	public void onCreate() {
		super.onCreate();

		ccHashMap = new HashMap<String, CategoryContentList>();
		
		mGaInstance = GoogleAnalytics.getInstance(this);

		PackageManager packageManager = getPackageManager();
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission; its result becomes
		// the app-wide device id.
		deviceId = tm.getDeviceId();

		manufacturer = Build.MANUFACTURER;
		// When the isBuildForAmazon resource parses as true, the AMAZON constant replaces the
		// reported maker; that value later picks the "/amazon" user-agent suffix and skips the
		// cloud-messaging setup.
		if (Boolean.parseBoolean(this.getString(R.string.isBuildForAmazon))) {
			manufacturer = AMAZON;
		}

		isTablet = isTablet(this);

		// The app name loses spaces and apostrophes and is lower-cased, and "and-" is stripped
		// from the version: a name "My Town's Guide" with version "and-3.2" gives
		// "mvl-mytownsguide/3.2/aphone".
		userAgent = "mvl-" + this.getString(R.string.app_name).replaceAll(" ", "").replaceAll("'", "").toLowerCase() + "/" + this.getString(R.string.app_version).replaceAll("and-", "") + "/aphone";

		// Later assignments win, so the AMAZON suffix beats "/atablet", which beats the default
		// "/aphone".
		if (isTablet) {
			userAgent = "mvl-" + this.getString(R.string.app_name).replaceAll(" ", "").replaceAll("'", "").toLowerCase() + "/" + this.getString(R.string.app_version).replaceAll("and-", "") + "/atablet";
		}

		if (manufacturer.toLowerCase().equals(AMAZON)) {
			userAgent = "mvl-" + this.getString(R.string.app_name).replaceAll(" ", "").replaceAll("'", "").toLowerCase() + "/" + this.getString(R.string.app_version).replaceAll("and-", "") + "/amazon";
		}
		
		datasource = getString(R.string.app_datasource);
		// Tracking is turned on only for the DenormalizedStore data source; any other value leaves
		// it false.
		if (datasource.equals(DS_DENORMALIZEDSTORE)) {
			isTrackingEnabled = true;
		}

		
		// Probed flags default to false; the AR, QR, PDF and video flags start true and are never
		// probed, so their bits, 0x3C00 together, are set on every device.
		boolean gyroSensor=false;
        boolean frontCamera=false; 
        boolean backCamera=false;
        boolean hasPhone=false;
        boolean gSensor=false;
        boolean hasCompass=false;
        boolean proximitySensor=false;
        boolean ambientLight=false;
        boolean cameraFlash=false;
        boolean arInstalled=true;
        boolean qrInstalled=true;
        boolean pdfSupport=true;
        boolean videoSupport=true;
        
        // Each probe sits in its own try, so any Throwable leaves just that flag false while the
        // remaining probes still run.
        try {
             gyroSensor=packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        } catch (Throwable e) {
        }

        try {
             frontCamera=packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
             
        } catch (Throwable e) {
        }
        
        try {
             backCamera= packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
             
        } catch (Throwable e) {
        }
        
        try {
             hasPhone=packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        } catch (Throwable e) {
        }
        
        try {
             gSensor=packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        } catch (Throwable e) {
        }
        
        try {
             hasCompass=packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        } catch (Throwable e) {
        }
        
        try {
             proximitySensor=packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
        } catch (Throwable e) {
        }

        try {
             ambientLight=packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
             
        } catch (Throwable e) {
        }

        try {
             cameraFlash=packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
             
        } catch (Throwable e) {
        }
        
        // Example: a handset with telephony, an accelerometer, a back camera and a flash gets 0x1
        // + 0x8 + 0x100 + 0x200 plus the fixed 0x3C00, which is 0x3F09.
        if(hasPhone){
        	deviceFeatures += MVDeviceCapabilityPhoneSupport;
        }
        if(isTablet){
        	deviceFeatures += MVDeviceCapabilityTablet;
        }
        if(gyroSensor){
        	deviceFeatures += MVDeviceCapabilityGyroSensor;
        }
        if(gSensor){
        	deviceFeatures += MVDeviceCapabilityGSensor;
        }
        if(hasCompass){
        	deviceFeatures += MVDeviceCapabilityDigitalCompass;
        }
        if(proximitySensor){
        	deviceFeatures += MVDeviceCapabilityProximitySensor;
        }
        if(ambientLight){
        	deviceFeatures += MVDeviceCapabilityAmbientLightSensor;
        }
        if((frontCamera)){
        	deviceFeatures += MVDeviceCapabilityFrontCamera;
        }
        if((backCamera)){
        	deviceFeatures += MVDeviceCapabilityBackCamera;
        }
        if(cameraFlash){
        	deviceFeatures += MVDeviceCapabilityFlashSupport;
        }
        if(arInstalled){
        	deviceFeatures += MVDeviceCapabilityARInstalled;
        }
        if(qrInstalled){
        	deviceFeatures += MVDeviceCapabilityQRInstalled;
        }
        if(pdfSupport){
        	deviceFeatures += MVDeviceCapabilityPDFSupport;
        }
        if(videoSupport){
        	deviceFeatures += MVDeviceCapabilityVideoEmbbedSupport;
        }
        
		
		Boolean createWithNewUI = Boolean.parseBoolean(this.getString(R.string.createWithNewUI));

		// The UI2 bit needs both API level 13 (HONEYCOMB_MR2) or higher and a true createWithNewUI
		// resource; otherwise the mask is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && createWithNewUI) {
			deviceFeatures += MVDeviceCapabilityUI2;
		}
		else {
			deviceFeatures += 0;
		}
		
		String isSandboxAppString = getResources().getString(R.string.isSandboxApp);
		if (isSandboxAppString != null) {
			// The value is trimmed and parsed case-insensitively, so " TRUE " counts as true and
			// anything other than true gives false.
			isSandboxApp = Boolean.parseBoolean(isSandboxAppString.trim().toUpperCase());
		}

		// Cloud-messaging setup runs only when the manufacturer, compared in lower case, is not
		// the AMAZON value.
		if (!manufacturer.toLowerCase().equals(AMAZON)) {	
			checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);
			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(this);

			// Routes DISPLAY_MESSAGE_ACTION broadcasts to mHandleMessageReceiver, registered on
			// the application context rather than on an activity.
			registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

			// GCMRegistrar.getRegistrationId returns an empty string when no id is stored, so
			// registration is requested only in that case and otherwise the stored id is kept.
			final String regId = GCMRegistrar.getRegistrationId(this);

			if (regId.equals("")) {
				// Automatically registers application on startup.							
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
		}
	}

	/**
	 * Handles display-message broadcasts by reading their EXTRA_MESSAGE string extra.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new
			BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
				}
			};

			/**
			 * Treats the large and xlarge screen-size buckets as tablets, after masking
			 * screenLayout with SCREENLAYOUT_SIZE_MASK; small, normal or undefined sizes, or any
			 * Throwable while reading the configuration, give false.
			 */
			@SuppressLint("NewApi") 
			public boolean isTablet(Context context) {
				try {
					boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
					boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
					return (xlarge || large);
				} catch (Throwable e) {

					return false;
				}
			}

			/**
			 * Checks that the given object is not {@code null}.
			 *
			 * @param reference Object to check.
			 * @param name Variable name (used for the exception message).
			 *
			 * @throws NullPointerException if the given object is {@code null}.
			 */
			private void checkNotNull(Object reference, String name) {
				// The exception message comes from the error_config format string with the
				// variable name filled in.
				if (reference == null) {
					throw new NullPointerException(getString(R.string.error_config, name));
				}
			}
}
