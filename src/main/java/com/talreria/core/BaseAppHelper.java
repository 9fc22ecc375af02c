/*
 * A process-wide helper that holds the application context and uses it to read and write
 * per-installation values in one private SharedPreferences file. getInstanceId works out an id for
 * each app version, reading it from preferences first and otherwise from the resource manager.
 * getSessionId is built on that id and caches its result, and getApplicationConfiguration is built
 * on the session and caches the loaded configuration in a static field. getInstance must run with
 * a context before getResourceManager or any other method, because they all read the static
 * context that it sets.
 */
package com.talreria.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.resources.CachingResourceManager;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import java.util.Date;

public class BaseAppHelper {

	public static final String PREFERENCES_NAME = "macroview";
	public static final String INSTANCE_ID_PREF = "instanceId";
	public static final String APP_INSTALL_TIMESTAMP = "app_install_time";
	public static final String APP_RATED = "app_rated";
	public static final String IS_PUSH_ENABLED = "isPushEnabled";
	public static final String FIRST_TIME = "first_time_app_open";
	public static final String CONTENT_VISITED = "content_visited";
	public static final String APP_VISITED = "app_visited";
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static BaseAppHelper instance;
	/**
	 * Static so that the static getResourceManager can use it; set only by the constructor, and it
	 * holds the application context, not the caller's context.
	 */
	private static Context mContext;
	SharedPreferences prefs;
	/**
	 * Cached by getSessionId; it stays null, and the fetch is tried again on the next call, while
	 * fetching fails or returns null.
	 */
	private String sessionId;
	/**
	 * Shared by every caller; it is replaced only when a load delivers a non-null configuration.
	 */
	private static ApplicationConfiguration applicationConfiguration;
	/**
	 * Created on first use with the service_url resource.
	 */
	private static CachingResourceManager rm;
	public static long thirtyDayTimePeriod;
	public static String PREF_APP_KEYS = "app_keys";
	public static String PREF_API_URL = "api_url";
	public static String PREF_CHANGE_SET = "change_set";
	public static String PREF_UA_APP_KEY = "ua_app_key";
	public static String PREF_UA_APP_SECRET = "ua_app_secret";
	public static String PREF_SCT = "sct";
	public static boolean offlineStatsComplete = false;

	static {
		// The product is 2,592,000, a count of seconds, while the install timestamp that
		// getInstanceId stores is in milliseconds.
		thirtyDayTimePeriod = (long) 30 * 24 * 60 * 60;// 30 Days
	}

	private final static String TAG = "BaseAppHelper";

	private BaseAppHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The context of the first caller decides mContext; contexts passed in later have no effect.
	 */
	public static BaseAppHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BaseAppHelper(context);
		}
		return instance;
	}

	protected String getServiceUrl() {
		return mContext.getString(R.string.service_url);
	}

	/**
	 * The key is INSTANCE_ID_PREF followed by the app_version string, so each app version stores
	 * and reads its own id. For example, version 2.1 uses the key instanceId2.1. A failing server
	 * fetch throws to the caller.
	 */
	public synchronized String getInstanceId() throws Exception {
		prefs = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String appVersion = mContext.getString(R.string.app_version);
		String instanceId = prefs.getString(INSTANCE_ID_PREF + appVersion, null);
		// With nothing stored and no forced refresh, the server is seeded with the instance_id
		// resource. With a forced refresh, the stored id, which may be null, is passed instead.
		// Both branches clear the flag. A stored id with no force is returned unchanged.
		if (instanceId == null && !App.forceGetInsanceId) {
			instanceId = getResourceManager().getInstanceId(
					mContext.getString(R.string.instance_id),appVersion);
			// A null result is not stored, so the next call asks the server again.
			if (instanceId != null) {
				prefs.edit()
						.putString(INSTANCE_ID_PREF + appVersion, instanceId)
						.commit();
			}
			App.forceGetInsanceId = false;
		} else if (App.forceGetInsanceId) {
			instanceId = getResourceManager().getInstanceId(instanceId,appVersion);
			if (instanceId != null) {
				prefs.edit()
						.putString(INSTANCE_ID_PREF + appVersion, instanceId)
						.commit();
			}
			App.forceGetInsanceId = false;
		}
		// The time of the first lookup is written once, in milliseconds since the epoch; 0 means
		// it has not been written yet.
		long appInstallTime = prefs.getLong(APP_INSTALL_TIMESTAMP, 0);
		if (appInstallTime == 0) {
			prefs.edit().putLong(APP_INSTALL_TIMESTAMP, new Date().getTime())
					.commit();
		}
		return instanceId;
	}

	/**
	 * A failure is logged and leaves sessionId null, so this call returns null and the next call
	 * tries again.
	 */
	public synchronized String getSessionId() {
		if (sessionId == null) {
			try {
				sessionId = getResourceManager().getSessionId(getInstanceId());
			} catch (Exception e) {
				Log.e(TAG, "getSessionId", e);
			}
		}
		return sessionId;
	}

	/**
	 * Depends on mContext having been set by getInstance.
	 */
	public static CachingResourceManager getResourceManager() {
		if (rm == null) {
			rm = new CachingResourceManager(mContext,
					mContext.getString(R.string.service_url));
		}
		return rm;
	}

	/**
	 * Delegates with forceLoad false, so a cached configuration is returned without reloading.
	 */
	public synchronized ApplicationConfiguration getApplicationConfiguration(
			final boolean useOldSession,
			final ApplicationConfigurationCallbackHandler handler) {
		return getApplicationConfiguration(handler, false);
	}
	public synchronized ApplicationConfiguration getApplicationConfiguration(
			final ApplicationConfigurationCallbackHandler handler,
			boolean forceLoad) {
		// Loads only when nothing is cached or forceLoad is set. The value returned is whatever is
		// cached when the request call returns, so a configuration delivered later reaches the
		// caller only through handler.
		if (applicationConfiguration == null || forceLoad) {
			try {
				String sessionId = getSessionId();
				getResourceManager().getApplicationConfiguration(sessionId,
						new XmlResourceLoadedCallback<ApplicationConfiguration>() {
							@Override
							public void xmlResourceLoaded(
									ApplicationConfiguration applicationConfiguration) {
								// A null result neither clears the cache nor calls the handler.
								if (applicationConfiguration != null) {
									BaseAppHelper.applicationConfiguration = applicationConfiguration;
									// Only call back when the Application
									// configuration has been loaded.
									try {
										// Exceptions from the handler are logged here and do not
										// reach the loader.
										handler.onResult(applicationConfiguration);
									} catch (Exception e) {
										Log.e(TAG,
												"getApplicationConfiguration", e);
									}
								}
							}
						}, forceLoad);
			} catch (Exception e) {
				Log.e(TAG, "getApplicationConfiguration", e);
			}
		}
		return applicationConfiguration;
	}

	/**
	 * Receives each non-null configuration that the loader delivers.
	 */
	public static interface ApplicationConfigurationCallbackHandler {
		public void onResult(ApplicationConfiguration object);
	}

}
