/*
 * A background service that posts location-based notifications for content entries. When the
 * configuration names a local notifications group, a timer reloads that group's content list once
 * a day. Both each reload and each location update from the network and GPS providers call
 * sendNotifications. It compares the device position with each entry of the list's first category
 * and notifies entries that are within their radius and whose push date has passed, unless the
 * entry's cid is already marked in the shared preferences file. Entries with a distinct secondary
 * radius and a delay go through a short-lived timer of their own instead.
 */
package com.talreria.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LocalNotificationService extends Service {

	private static final String TAG = "LocalNotificationService";
	private BaseAppHelper baseAppHelper;

	/**
	 * Timers of the daily reload; they are cancelled and cleared when the listeners restart and on
	 * destroy.
	 */
	private HashSet<Timer> listeners = new HashSet<Timer>();
	/**
	 * Holds the last notification built by sendNotification.
	 */
	Notification notification;
	private NotificationManager mNotificationManager;
	CharSequence contentTitle = "";
	CharSequence contentText = "";
	boolean createWithNewUI = true;
	private int icon = R.drawable.icon;
	CharSequence tickerText = "Hello";
	long when = System.currentTimeMillis();

	/**
	 * The same preferences file as BaseAppHelper; each notified cid is stored in it as a true
	 * boolean.
	 */
	private SharedPreferences prefs;

	// The minimum distance to change Updates in meters
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 50; // 50 meters

	// The minimum time between updates in milliseconds
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000 * 10 * 1; // 10 seconds
	protected LocationManager locationManager;
	/**
	 * Replaced by each daily reload; it is null until the first one arrives, and while null,
	 * sendNotifications does nothing.
	 */
	private CategoryContentList categoryContentList;
	/**
	 * One listener is registered with both providers, so the single removeUpdates call in
	 * onDestroy stops both.
	 */
	private final MyLocationListener locationListener = new MyLocationListener();
	// The newest fix a location update passed in; the daily refresh measures from it too.
	private Location lastLocation;
	/**
	 * Static so other code can check it; true from onCreate until onDestroy.
	 */
	public static boolean running;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null; // clients can't bind to this service
	}

	@Override
	public void onCreate() {
		// Initialize
		super.onCreate();
		// Only the text true, in any case, enables the fragment-based entry screen.
		createWithNewUI = Boolean.parseBoolean(getString(R.string.createWithNewUI));
		running = true;
		this.baseAppHelper = BaseAppHelper.getInstance(this);

		Utils.disableThreadPolicy();

		prefs = getApplicationContext().getSharedPreferences(BaseAppHelper.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Returns any cached configuration at once and may also deliver one later through the
		// callback. Either path calls startNotificationListeners, which cancels earlier timers, so
		// even both together leave one reload timer.
		ApplicationConfiguration ac = baseAppHelper.getApplicationConfiguration(true, new BaseAppHelper.ApplicationConfigurationCallbackHandler(){
			@Override
			public void onResult(ApplicationConfiguration applicationConfiguration) {
				// a configuration that arrives after onDestroy starts no timers
				if (running) {
					startNotificationListeners(applicationConfiguration);
				}
			}
		});
		
		// Exceptions are caught without logging. Because listener setup runs first in this try, an
		// exception from it also skips the location requests, and the service keeps running
		// without them.
		try{
			if(ac != null){
				startNotificationListeners(ac);
			}
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Both providers feed the same listener, and each one is limited separately by the
			// time and distance minimums.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
		}catch(Exception en){
			
		}
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first, so a configuration callback that arrives later starts no timers.
		running = false;
		// remove all listeners
		for (Timer listener : listeners) {
			listener.cancel();
		}
		listeners.clear();
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * Cancels every earlier reload timer first, so repeated calls leave at most one. An empty CID
	 * starts none, and a null CID throws.
	 */
	public synchronized void startNotificationListeners(
			ApplicationConfiguration ac) {
		for (Timer listener : listeners) {
			listener.cancel();
		}
		listeners.clear();
		
		if (!ac.getLocalNotificationsCID().equals("")) {
			scheduleNotificationGroup(ac.getLocalNotificationsCID());
		}
		
	}

	private class MyLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location location) {
			// Stored before sending, so the check uses this fix and not an older one.
			lastLocation = location;
			try {
				sendNotifications();
			} catch (Exception e) {
				Log.e(TAG, "onLocationChanged", e);
			}
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}
		
	}
	
	
	/**
	 * The first run comes 1 s after scheduling and then every 24 h; a run with a null session does
	 * nothing until the next day.
	 */
	private void scheduleNotificationGroup(final String key) {
		
		TimerTask updateCategoryTask = new TimerTask() {
			public void run() {
				try {
					String sessionId = baseAppHelper.getSessionId();
					if (sessionId != null) {
						// Each delivered list replaces the previous one and is checked against the
						// current location at once.
						BaseAppHelper.getResourceManager().loadCategoryContentList(
								null,
								sessionId, 
								key, 
								true, 
								null, 
								new XmlResourceLoadedCallback<CategoryContentList>() {
									@Override
									public void xmlResourceLoaded(CategoryContentList ccl) {
										categoryContentList = ccl;
										try {
											sendNotifications();
										} catch (Exception e) {
											Log.e(TAG, "sendNotifications", e);
										}
									}
								});
					} 
				} catch (Exception e) {
					Log.e(TAG, "scheduleNotificationGroup", e);
				}
			}
		};
		Timer listener = new Timer();
		listener.schedule(updateCategoryTask, 1000, 1000 * 60 * 60 * 24); // 24 Hours
		listeners.add(listener);
	}
	// Sends notifications for entries near the last known location
	private void sendNotifications() throws Exception {
		// The fix of the latest update, else the network provider's last fix; with neither there is
		// nothing to measure from.
		Location mylocation = lastLocation != null ? lastLocation : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		// One Location object is reused for every entry; only its coordinates are reset.
		Location notificationlocation = new Location(LocationManager.NETWORK_PROVIDER);
		if (categoryContentList != null && mylocation != null) {
			// Only the first category is checked; an empty category list throws, and each caller
			// logs that.
			for (int i = 0; i < categoryContentList.getCategoryContent().get(0).getHeaders().size();i++ ) {
				final ContentHeader ch = 
						 categoryContentList.getCategoryContent().get(0).getHeaders().get(i);
						
						notificationlocation.setLatitude(ch.getLatitude());
						notificationlocation.setLongitude(ch.getLongitude());
						float distance= mylocation.distanceTo(notificationlocation);
						// The radii arrive as strings; one that cannot be parsed throws and ends
						// the loop for the remaining entries.
						final float zoomRadiusInMeters = Float.parseFloat(ch.getZoomRadius());
						final  float secondaryZoomRadiusInMeters= Float.parseFloat(ch.getSecondaryZoomRadius());
						int intervalToSecondaryRadius = 0;
						// Equal radii mean no delay, so the entry is sent as soon as it lies
						// inside the primary radius.
						if (secondaryZoomRadiusInMeters != zoomRadiusInMeters) {
							intervalToSecondaryRadius =  ch.getIntervalToSecondaryRadius();
						} 

						// Minutes become milliseconds; for example, 5 gives 5*1000*60 = 300,000.
						final int intervalToSecondaryRadiusMillis =  intervalToSecondaryRadius * 1000 * 60;
						// A final copy of the loop index for the inner task.
						final int j = i;
						// With a delay, entering the primary radius starts a 1 s poll. Once the
						// delay has passed it sends, if the captured distance is beyond the
						// secondary radius, and stops either way: nothing it checks changes after.
						if (intervalToSecondaryRadiusMillis != 0) {
							final Timer intervalTimer = new Timer();
							final long start = System.currentTimeMillis();
							TimerTask checkforIntervalTask = new TimerTask() {
							       @Override
							       public void run() {
							    	   try {
										long now = System.currentTimeMillis();
										long timeDiff = now - start;
										// Scheduling needs the distance to be within the primary
										// radius, so a send happens only when secondary < distance
										// <= primary. For example, with a primary radius of 500 m,
										// a secondary radius of 200 m, a 5-minute delay and a fix
										// 300 m away, it sends after about 300 s; a fix 100 m away
										// never sends. The preference is checked again here, so an
										// entry notified by another path in the meantime is
										// skipped.
										if (distance
												> secondaryZoomRadiusInMeters && timeDiff > intervalToSecondaryRadiusMillis
												&& ch.getPushDate().getTime() <= System.currentTimeMillis()
												&& !prefs.getBoolean(ch.getCid(), false)) {
											sendNotification(ch,j);
										}
										if (timeDiff > intervalToSecondaryRadiusMillis) {
											intervalTimer.purge();
											intervalTimer.cancel();
										}
										
							    	   } catch (Exception e) {
											Log.e(TAG, "scheduleNotificationGroup", e);
										}
							     }
						     };
							 // Each pass that finds the entry inside the primary radius starts its
							 // own timer, so the delay counts from that pass.
							 if (distance
										<= zoomRadiusInMeters && ch.getPushDate().getTime() <= System.currentTimeMillis()
										&& !prefs.getBoolean(ch.getCid(), false)) {
									 intervalTimer.schedule(checkforIntervalTask, 1000, 1000);
									 } else {
										// not scheduled: its thread would wait forever
										intervalTimer.cancel();
									 }
						} else {
								if (distance
										<= zoomRadiusInMeters && ch.getPushDate().getTime() <= System.currentTimeMillis()
										&& !prefs.getBoolean(ch.getCid(), false)) {
							sendNotification(ch,i);
										}
						}
				
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(ContentHeader ch,int i) {
		// The PendingIntent to launch our activity if the user selects this
				// notification
				Intent notificationIntent;
				try {	
					// The fragment screen is used only on HONEYCOMB_MR2 or later with
					// createWithNewUI true; any exception falls back to the older screen.
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && createWithNewUI){
						notificationIntent = new Intent(this, EntryViewFragmentActivity.class);
					}else{
						notificationIntent = new Intent(this, EntryViewActivity.class);
					}
				} catch(Exception e){
					notificationIntent = new Intent(this, EntryViewActivity.class);
				}
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// setClass replaces the class chosen above with RedirectActivity, so that choice
				// survives only as the CLASS_NAME extra below.
				notificationIntent.setClass(this.getBaseContext(), RedirectActivity.class);
				try {	
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && createWithNewUI){
						notificationIntent.putExtra(RedirectActivity.CLASS_NAME,RedirectActivity.ENTRY_VIEW_FRAGMENT_ACTIVITY);
					}else{
						notificationIntent.putExtra(RedirectActivity.CLASS_NAME,RedirectActivity.ENTRY_VIEW_ACTIVITY);
					}
				} catch(Exception e){
					notificationIntent.putExtra(RedirectActivity.CLASS_NAME,RedirectActivity.ENTRY_VIEW_ACTIVITY);
				}
				// The entry's own number serves as both request code and notification id, so each
				// entry (notified once) keeps its own notification and extras.
				int notificationId = ch.getCid().hashCode();
				notificationIntent.putExtra("entryId", ch.getCid());
				// Intent matching ignores extras, so the distinct request code is what keeps each
				// entry's PendingIntent and entryId apart.
				notificationIntent.setAction(Intent.ACTION_MAIN);
				PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification = new Notification(R.drawable.icon,ch.getSummary(),System.currentTimeMillis());
				// Change the name of the notification here
				notification.setLatestEventInfo(this, ch.getTitle(), ch.getSummary(), contentIntent);
				notification.icon = icon;
				// FLAG_NO_CLEAR keeps the notification when the user clears all, while
				// FLAG_AUTO_CANCEL still removes it on tap.
				notification.flags |= Notification.FLAG_NO_CLEAR|Notification.FLAG_AUTO_CANCEL|Notification.FLAG_ONGOING_EVENT;
				// Also marks the header object in memory as viewed.
				ch.setViewed(true);
				// Committed at once, so the next check, even one from a timer thread, sees the
				// entry as already sent.
				prefs.edit().putBoolean(ch.getCid(), true).commit();
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(notificationId, notification);
	}

}
