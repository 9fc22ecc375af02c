/*
 * Runs NotificationService and LocalNotificationService under Robolectric and checks what they
 * store and post. The group poll is judged by the news list kept by the resource manager, with
 * nextTick restarting its timers and running the first delivered tick. The location service is fed
 * fixes through the shadow LocationManager and judged by the notifications it posts and the Timer
 * threads it leaves alive.
 */
package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The notification-group poll and the local notifications near an entry.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStart();
	}

	@Test
	public void groupPollStoresFirstListThenMergesChanges() throws Exception {
		// create starts the poll; the first list comes from a background tick, so the test waits
		// until a news list has been stored.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		TestSupport.waitFor(() -> stored() != null);
		assertEquals("news-concert", headers().get(0).getCid());
		assertEquals(2, headers().size());

		// the same headers in another order: unchanged, so the stored copy stays as it is
		CategoryContentList list = stored();
		// The stored order is [concert, buffet]; reversed, it becomes [buffet, concert] with
		// buffet viewed. The tick finds the same set of headers and leaves the copy alone, so
		// buffet stays first.
		Collections.reverse(list.getCategoryContent().get(0).getHeaders());
		list.getCategoryContent().get(0).getHeaders().get(0).setViewed(true);
		BaseAppHelper.getResourceManager().saveCategoryContentList("news", list);
		nextTick(service.get());
		assertEquals("news-buffet", headers().get(0).getCid());

		// a header gone from the stored copy comes back: merged, viewed flags kept, and stored
		list.getCategoryContent().get(0).getHeaders().remove(1);
		BaseAppHelper.getResourceManager().saveCategoryContentList("news", list);
		nextTick(service.get());
		assertEquals("news-concert", headers().get(0).getCid());
		assertTrue(headers().get(1).isViewed());
		service.destroy();
	}

	@Test
	public void nearbyEntryNotifiesOnceThroughRedirect() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(32.5155);
		here.setLongitude(-93.74785);
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		ServiceController<LocalNotificationService> service = Robolectric.buildService(LocalNotificationService.class).create();
		// both entries are in range: the pool at once, the lobby (secondary radius) only after its interval
		TestSupport.waitFor(() -> shadowOf(nm).size() > 0);
		// A second fix at the same spot posts nothing new, so the count stays at one.
		shadowOf(lm).simulateLocation(here);
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(nm).size());

		// The notification's content intent is a PendingIntent; its saved Intent opens
		// RedirectActivity, which then starts the entry screen.
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		Intent entry = shadowOf(Robolectric.buildActivity(RedirectActivity.class, tap).setup().get()).getNextStartedActivity();
		assertEquals(EntryViewFragmentActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals("nearby-pool", entry.getStringExtra("entryId"));
		service.destroy();
	}

	/** The fix of the update is measured from (not the network's older one), an entry out of reach leaves no poll behind, destroy stops the updates. */
	@Test
	public void gpsFixNotifiesAndDestroyStopsUpdates() throws Exception {
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		ServiceController<LocalNotificationService> service = Robolectric.buildService(LocalNotificationService.class).create();
		// Waits until the service has loaded its list, so the fixes are checked against its
		// entries.
		TestSupport.waitFor(() -> ReflectionHelpers.getField(service.get(), "categoryContentList") != null);
		// The Timer thread count taken here is the baseline; after the out-of-reach fix at 0, 0
		// the count must drop back to it.
		long timers = timers();
		shadowOf(lm).simulateLocation(at(LocationManager.NETWORK_PROVIDER, 0, 0));
		ShadowLooper.idleMainLooper();
		TestSupport.waitFor(() -> timers() <= timers);
		assertEquals(0, shadowOf(nm).size());
		// A GPS fix at the entry's coordinates posts one notification.
		shadowOf(lm).simulateLocation(at(LocationManager.GPS_PROVIDER, 32.5155, -93.74785));
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(nm).size());
		service.destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	private static Location at(String provider, double latitude, double longitude) {
		Location l = new Location(provider);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		return l;
	}

	private static long timers() {
		// java.util.Timer names its threads "Timer-" plus a number by default, so this counts the
		// live timers.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/**
	 * Restarts the timers and lets the first tick's list be delivered.
	 */
	private static void nextTick(NotificationService service) throws Exception {
		// Restarts the listeners, then sleeps until the main looper has work queued, which is the
		// tick's result posted from the timer thread, and finally idles the looper to run it.
		service.startNotificationListeners(BaseAppHelper.getInstance(service).getApplicationConfiguration(true, null));
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	private static CategoryContentList stored() {
		return BaseAppHelper.getResourceManager().loadOldCategoryContentList("news");
	}

	private static ArrayList<ContentHeader> headers() {
		return stored().getCategoryContent().get(0).getHeaders();
	}
}
