/*
 * Robolectric tests that drive the application's start, the push service's event handling and the
 * screens a push notification's tap leads to. Each test begins with TestSupport.freshStart, while
 * the App fields read here are statics shared by every start in the process. Push events are fed
 * by calling GCMIntentService.onHandleIntent on a freshly built service. Their effects are read
 * back from the broadcasts and notifications Robolectric records. The helpers consume
 * Robolectric's queues of started services and activities, so each read sees only what was started
 * since the previous one.
 */
package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talreria.stubs.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The application's start, push events and messages, and the tap on a push notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Same action as GCMRegistrar.ACTION_REGISTRATION, which has package access in another package
	 * and so cannot be reached from here.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	/**
	 * The application Robolectric created for this test; app.onCreate below runs its start a
	 * second time on the same object.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStart();
	}

	@Test
	public void startSetsFlagsAndRegistersForPushUnlessAmazon() throws Exception {
		assertTrue(app instanceof CybergatewayApp);
		assertEquals("mvl-venueguide/1.0/aphone", App.userAgent);
		assertFalse(App.isTablet);
		assertTrue(App.isTrackingEnabled);
		assertFalse(App.isSandboxApp);
		// Taken from the first start and kept, because the Amazon start below issues none and the
		// test later feeds this one to the service by hand.
		Intent registration = startedPushEvent();

		// deviceFeatures adds up over starts in one test process, so it is counted from zero here
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Amazon as manufacturer changes the user agent's suffix and, as the null below expects,
		// leaves push registration out.
		ShadowBuild.setManufacturer("AMAZON");
		App.deviceFeatures = 0;
		app.onCreate();
		assertEquals(0x3C00 + 0x4000 + 0x100, App.deviceFeatures);
		assertEquals("mvl-venueguide/1.0/amazon", App.userAgent);
		assertNull(startedPushEvent());

		// With neither an error nor an unregistered extra, the stub base service stores the id and
		// calls onRegistered, which is expected to copy it into GCMIntentService.regId.
		gcm().onHandleIntent(registration);
		assertEquals(registration.getStringExtra("registration_id"), GCMIntentService.regId);
		assertEquals(app.getString(R.string.gcm_registered), lastMessage());
	}

	/**
	 * The large qualifier gives a large screen configuration, which the app is expected to treat
	 * as a tablet.
	 */
	@Test
	@Config(qualifiers = "large")
	public void tabletStart() {
		assertTrue(App.isTablet);
		assertEquals("mvl-venueguide/1.0/atablet", App.userAgent);
	}

	@Test
	public void pushEventsAndNotifications() throws Exception {
		// The stub base service checks error first, then unregistered; unregistered clears the
		// stored id before onUnregistered runs.
		gcm().onHandleIntent(new Intent(REGISTRATION).putExtra("unregistered", "r"));
		assertEquals(app.getString(R.string.gcm_unregistered), lastMessage());
		gcm().onHandleIntent(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("Push: error (SERVICE_NOT_AVAILABLE).", lastMessage());
		// No action, so this is not a registration; message_type deleted_messages sends the parsed
		// count, 3, to onDeletedMessages.
		gcm().onHandleIntent(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		assertEquals("Push: the server dropped 3 messages.", lastMessage());

		Intent tap = push("dfmp://ContentList/news");
		assertEquals(app.getString(R.string.gcm_message), lastMessage());
		assertEquals(RedirectActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("news", tap.getStringExtra("category_push"));
		assertFalse(tap.getBooleanExtra("isContent", true));
		// The same dfmp pushed a second time leaves the notification count unchanged, so push
		// returns null.
		assertNull(push("dfmp://ContentList/news"));

		tap = push("dfmp://MapList/map");
		assertEquals("map", tap.getStringExtra("category_push"));
		assertTrue(tap.getBooleanExtra("isContent", false) && tap.getBooleanExtra("isMapList", false));

		// an action the push does not know opens the list screen without push extras
		tap = push("dfmp://Search");
		assertEquals(ListViewActivity.class.getName(), tap.getComponent().getClassName());
		assertFalse(tap.hasExtra("category_push"));
	}

	/**
	 * createWithNewUI is true: a tap reaches the home pager, whose list fragment loads the pushed
	 * key and opens the item, or shows the pushed list on the map.
	 */
	@Test
	public void tapOpensPushedItemAndMapList() throws Exception {
		Intent home = redirect(push("dfmp://Content/news-concert"));
		assertEquals(FragmentTabsPager.class.getName(), home.getComponent().getClassName());
		assertEquals("news-concert", home.getStringExtra("category_push"));
		// Setting up the pager with the redirected intent is expected to make its list fragment
		// load the pushed key and start the entry screen.
		Robolectric.buildActivity(FragmentTabsPager.class, home).setup();
		final Intent entry = started(EntryViewFragmentActivity.class);
		assertEquals("news-concert", App.currentCategoryKey);
		assertEquals("news-concert", entry.getStringExtra("entryId"));
		final WebView page = (WebView) Robolectric.buildActivity(EntryViewFragmentActivity.class, entry).setup().get().findViewById(R.id.contentWebView);
		// The page is filled asynchronously, so the check polls rather than reading it at once.
		TestSupport.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Saturday Concert"));

		Robolectric.buildActivity(FragmentTabsPager.class, redirect(push("dfmp://MapList/map"))).setup();
		Intent map = started(FragmentTabsPager.class);
		assertEquals("map", map.getStringExtra("map_list_category"));
		// Cleared so that the wait below only succeeds once this launch has created a new map
		// instance.
		App._mapInstance = null;
		Robolectric.buildActivity(FragmentTabsPager.class, map).setup();
		// The map fragment's first child is the stub MapView; its markers appear only after the
		// list has loaded, hence the polling.
		TestSupport.waitFor(() -> ((MapView) ((ViewGroup) App._mapInstance.getView()).getChildAt(0)).getMarkerTitles().size() == 2);
	}

	private GCMIntentService gcm() {
		// A new service for each event; calling onHandleIntent directly runs it on the test thread
		// instead of the IntentService worker, so its effects are there when the call returns.
		return Robolectric.buildService(GCMIntentService.class).create().get();
	}

	/**
	 * The push event the GCM receiver handed to GCMIntentService, or null.
	 */
	private Intent startedPushEvent() {
		// Lets pending broadcasts reach their receivers, so a registration broadcast has become a
		// started service before the queue is read.
		ShadowLooper.idleMainLooper();
		// getNextStartedService removes each intent it returns, so started services of other
		// classes are dropped and a later call sees only newer ones.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * The text of the last DISPLAY_MESSAGE broadcast, after App's receiver has had it.
	 */
	private String lastMessage() {
		ShadowLooper.idleMainLooper();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws an index error if nothing was broadcast; otherwise only the most recent broadcast
		// counts.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.google.android.gcm.demo.app.DISPLAY_MESSAGE", last.getAction());
		return last.getStringExtra("message");
	}

	/**
	 * Hands a message with this dfmp to the push service: the notification's content intent, or
	 * null when no notification was posted.
	 */
	private Intent push(String dfmp) {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		int before = shadowOf(nm).size();
		gcm().onHandleIntent(new Intent().putExtra("alert", "Tonight").putExtra("dfmp", dfmp));
		// The count grows only when a notification is posted under an id not already shown; a
		// repost under a shown id replaces it and reads as no notification here.
		if (shadowOf(nm).size() == before) {
			return null;
		}
		Notification n = shadowOf(nm).getNotification(GCMIntentService.notificationId);
		assertEquals("Tonight", n.tickerText);
		// The intent the tap would fire, as Robolectric saved it when the PendingIntent was made.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * The intent RedirectActivity forwards a tap to.
	 */
	private Intent redirect(Intent tap) {
		// setup runs RedirectActivity through create, start and resume, during which it is
		// expected to start the activity returned here.
		return shadowOf(Robolectric.buildActivity(RedirectActivity.class, tap).setup().get()).getNextStartedActivity();
	}

	/**
	 * Waits until the screen the test launched starts an activity of this class.
	 */
	private Intent started(final Class<?> screen) throws Exception {
		// A one-element array, because the lambda can only capture effectively final locals.
		final Intent[] next = new Intent[1];
		// Each poll consumes one started activity, so activities of other classes started before
		// the wanted one are discarded.
		TestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}
}
