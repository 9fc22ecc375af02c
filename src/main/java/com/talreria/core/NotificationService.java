/*
 * Polls the content of every category flagged as a notification group in the application
 * configuration, each on its own timer, and merges what it gets into the stored copy of that
 * category. The configuration can come back from the request at once or arrive later through the
 * callback. Both paths call startNotificationListeners, which cancels the current timers before it
 * schedules new ones, so a second delivery replaces the polling instead of doubling it. The static
 * running flag is true from onCreate until onDestroy and keeps a late callback from starting
 * timers once the service is gone.
 */
package com.talreria.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.TabConfiguration;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
	private final static String TAG = "NotificationService";
	/**
	 * One Timer per scheduled notification group. The set is owned by this service: it is emptied
	 * each time the listeners are rebuilt and again in onDestroy.
	 */
	private HashSet<Timer> listeners = new HashSet<Timer>();
	private BaseAppHelper baseAppHelper;
	private SharedPreferences prefs;
	/**
	 * Set to true before the configuration request below, so a callback that fires during the
	 * request still sees true.
	 */
	public static boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means any client that binds gets no interface; the service is meant to be
		// started.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}
	
	@Override
    public void onCreate() {
		super.onCreate();
		running = true;
		
		baseAppHelper = BaseAppHelper.getInstance(this);
		Utils.disableThreadPolicy();
		prefs = getApplicationContext().getSharedPreferences(BaseAppHelper.PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		// A non-null return means the configuration is available now. If the callback also fires
		// later, startNotificationListeners simply rebuilds the timers.
		ApplicationConfiguration ac = baseAppHelper.getApplicationConfiguration(true, new BaseAppHelper.ApplicationConfigurationCallbackHandler() {
			@Override
			public void onResult(ApplicationConfiguration applicationConfiguration) {
				// a configuration that arrives after onDestroy starts no timers
				if (running) {
					startNotificationListeners(applicationConfiguration);
				}
			}
		});
		if (ac != null) {
			startNotificationListeners(ac);
		}
		
		updateWidgets(getApplicationContext());
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		running = false;
		for (Timer t : listeners) {
			t.cancel();
		}
		listeners.clear();
		
		updateWidgets(getApplicationContext());
	}

	public static void updateWidgets(Context ctx) {
	}

	/**
	 * Reachable both from onCreate and from the configuration callback. Synchronized so one
	 * cancel-and-rebuild of listeners cannot interleave with another.
	 */
	public synchronized void startNotificationListeners(ApplicationConfiguration ac) {
		for (Timer t : listeners) {
			t.cancel();
		}
		listeners.clear();
		
 		for (TabConfiguration tabConfiguration : ac.getTabs()) {
			for (CategoryConfiguration cc : tabConfiguration.getCategories()) {
				if (cc.isNotificationGroup()) {
					scheduleNotificationGroup(cc);
				}
			}
		}
	}

	private void scheduleNotificationGroup(final CategoryConfiguration cc) {
		// The cadence is in seconds: 60 gives 60000 ms. Timer.schedule throws
		// IllegalArgumentException for a period that is zero or less.
		int periodMillis = cc.getNotificationCadence() * 1000;
		TimerTask updateCategoryTask = new TimerTask() {
			@Override
			public void run() {
				try {
					// With no session the tick does nothing, and the next tick tries again.
					String sessionId = baseAppHelper.getSessionId();
					if (sessionId != null) {
						BaseAppHelper.getResourceManager().loadCategoryContentList(null, sessionId, cc.getKey(), false, null, new XmlResourceLoadedCallback<CategoryContentList>() {
							@Override
							public void xmlResourceLoaded(CategoryContentList ccl) {
								if (ccl != null) {
									CategoryContentList oldData = BaseAppHelper.getResourceManager().loadOldCategoryContentList(cc.getKey());
									// The first data for a key is saved as it is. Later data is
									// merged into the stored list, and oldData is saved only when
									// merge reports a change.
									if (oldData == null) {
										BaseAppHelper.getResourceManager().saveCategoryContentList(cc.getKey(), ccl);
										updateWidgets(getApplicationContext());
									} else {
										boolean changed = BaseAppHelper.getResourceManager().merge(oldData, ccl);
										if (changed) {
											BaseAppHelper.getResourceManager().saveCategoryContentList(cc.getKey(), oldData);
											updateWidgets(getApplicationContext());
										}
									}
								}
							}
						});			
					}
				} catch (Exception e) {
					// Catching here keeps an exception inside the task, because an uncaught
					// exception in a TimerTask ends the Timer's thread and every later run with
					// it.
					Log.e(TAG, "scheduleNotificationGroup", e);
				}
			}
		};
		Timer listener = new Timer();
		// The first run is after 1 s, then every periodMillis ms. Each group gets its own Timer
		// and therefore its own thread.
		listener.schedule(updateCategoryTask, 1000, periodMillis);
		listeners.add(listener);
	}
}
