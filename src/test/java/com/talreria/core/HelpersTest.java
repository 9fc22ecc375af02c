/*
 * Tests the helper methods behind both base activities: FragmentTabsPager with its
 * BaseAppActivityHelper, and ListViewActivity together with the older UI's screens. next() checks
 * each started screen in three ways: its class, that it resolves against the manifest, and one
 * extra. prompts() counts plain AlertDialogs, excluding ProgressDialog and other subclasses,
 * because that is how the new-version prompt appears. gradient() checks the colours that tint
 * backgrounds derive from the configuration. newerVersionPromptsOnce serves an edited
 * configuration from a second server and simulates a new start with restart(), which clears the
 * static configuration cache.
 */
package com.talreria.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.resources.CachingResourceManager;
import com.talreria.core.resources.XmlResourceLoadedCallback;
import com.talreria.stubs.ContentServer;
import com.talreria.stubs.MapView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The helpers behind both base activities, and the older UI's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStart();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() runs the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The screen a started: the class asked for, declared in the manifest, with extra k = v. */
	static Intent next(Activity a, Class<?> c, String k, Object v) {
		// Pops the next started Intent, so checks must follow the order in which screens were
		// started. Passing a null key and value checks only the class and the manifest entry.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		assertNotNull(a.getPackageManager().resolveActivity(i, 0));
		assertEquals(v, i.getExtras() == null ? null : i.getExtras().get(k));
		return i;
	}

	static List<String> markers() throws Exception {
		// The MapView is the first child of the map fragment's root view. This returns as soon as
		// any marker exists, so a list still growing is not waited for; callers compare exact
		// lists only where loading is all at once.
		MapView m = (MapView) ((ViewGroup) App._mapInstance.getView()).getChildAt(0);
		TestSupport.waitFor(() -> !m.getMarkerTitles().isEmpty());
		return m.getMarkerTitles();
	}

	static List<Dialog> prompts() {
		List<Dialog> l = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// An exact class match leaves out ProgressDialog, which extends AlertDialog, so
			// loading spinners are not counted as prompts.
			if (d.getClass() == AlertDialog.class) {
				l.add(d);
			}
		}
		return l;
	}

	/** Tint 0x336699 with alpha a: lighter shade (halfway to white) fading into the tint. */
	static void gradient(GradientDrawable g, int a) {
		// Worked example: halfway to white is ((0x33+0xff)/2, (0x66+0xff)/2, (0x99+0xff)/2) =
		// (0x99, 0xb2, 0xcc). The alpha a is shifted into the top byte of all three colours.
		assertArrayEquals(new int[] { a << 24 | 0x99b2cc, a << 24 | 0x336699, a << 24 | 0x336699 }, g.getColors());
	}

	@Test
	public void newUiHelper() throws Exception {
		// Cleared so the wait below only passes once the new home sets the current category.
		App.currentCategoryKey = null;
		ActivityController<FragmentTabsPager> hc = Robolectric.buildActivity(FragmentTabsPager.class).setup();
		FragmentTabsPager h = hc.get();
		TestSupport.waitFor(() -> "dining".equals(App.currentCategoryKey));
		assertEquals(2, h.getSupportActionBar().getTabCount());
		assertTrue(h.getInstanceId().startsWith("i"));
		assertNotNull(h.getSessionId());
		assertSame(h.getBaseAppActivityHelper(), App.baseHelper);
		// App.baseHelper is the home's helper; another activity builds its own helper rather than
		// sharing it.
		assertNotSame(App.baseHelper, Robolectric.buildActivity(LoaderCursorSupport.class).get().getBaseAppActivityHelper());
		assertEquals("Dining", App.baseHelper.getCurrentCategoryConfiguration().getTitle());
		// Selecting tab 1 starts a screen and switches the current category configuration to
		// "Offers".
		h.getSupportActionBar().setSelectedNavigationItem(1);
		TestSupport.waitFor(() -> shadowOf(h).getNextStartedActivity() != null);
		assertEquals("Offers", App.baseHelper.getCurrentCategoryConfiguration().getTitle());
		assertTrue(prompts().isEmpty());
		// Pausing sets the static haltTwitter flag and resuming clears it.
		hc.pause();
		assertTrue(BaseAppActivityHelper.haltTwitter);
		hc.resume();
		assertFalse(BaseAppActivityHelper.haltTwitter);

		ApplicationConfiguration ac = h.getApplicationConfiguration();
		gradient(h.getBottomNavigationBarDrawable(ac), 0xff);
		// A toolbar opacity of 80 gives an alpha of 80% of 255 = 204, while the bottom bar uses
		// full alpha.
		gradient(h.getContentToolbarDrawable(ac, 80), 204);

		// startLoading shows a ProgressDialog and finishLoading dismisses that same dialog.
		h.startLoading();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ProgressDialog && d.isShowing());
		h.finishLoading();
		assertFalse(d.isShowing());

		h.showList("more", "news");
		// showList passes both the tab and the category; showGrid and showHorizontalList differ
		// only in the isGrid extra.
		assertEquals("more", next(h, LoaderCursorSupport.class, "category", "news").getStringExtra("tab"));
		h.showGrid("explore", "gaming");
		next(h, LoaderCursorSupport.class, "isGrid", true);
		h.showHorizontalList("explore", "shows");
		next(h, LoaderCursorSupport.class, "isGrid", false);
		h.showOnTheMap(null, "map-hotel");
		open(MapViewFragmentActivity.class, next(h, MapViewFragmentActivity.class, "category", "map-hotel"));
		assertEquals(Arrays.asList("Hotel Tower"), markers());
		h.showListOnTheMap(null, "map");
		open(MapViewFragmentActivity.class, next(h, MapViewFragmentActivity.class, "map_list_category", "map"));
		assertEquals(Arrays.asList("Hotel Tower", "Riverwalk"), markers());

		// the app's action URLs, as a page's web view hands them over
		FrameLayout f = new FrameLayout(h);
		// loadHTMLPage adds the page's WebView as the first child of the given container.
		h.loadHTMLPage("dining", f, h);
		WebView w = (WebView) f.getChildAt(0);
		WebViewClient c = shadowOf(w).getWebViewClient();
		for (String s : new String[] { "ContentList/news LoaderCursorSupport category", "ContentGroup/bars LoaderCursorSupport category",
				"Content/dining-patio EntryViewFragmentActivity entryId", "Item/news-buffet EntryViewFragmentActivity entryId",
				"Map/map-hotel MapViewFragmentActivity category", "MapList/map MapViewFragmentActivity map_list_category" }) {
			String[] p = s.split("[ /]");
			assertTrue(c.shouldOverrideUrlLoading(w, "dfmp://" + p[0] + "/" + p[1]));
			next(h, Class.forName("com.talreria.core." + p[2]), p[3], p[1]);
		}
		// A Dial action URL starts a tel: Intent for the number that follows it.
		assertTrue(c.shouldOverrideUrlLoading(w, "dfmp://Dial/5551234"));
		assertEquals("tel:5551234", shadowOf(h).getNextStartedActivity().getDataString());
		// An ordinary http URL is left to the WebView (false) and starts no screen.
		assertFalse(c.shouldOverrideUrlLoading(w, "http://127.0.0.1:18089/files/game.html"));
		assertNull(shadowOf(h).getNextStartedActivity());

		shadowOf(h.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("a", "", "", 0, 0), ShadowScanResult.newInstance("b", "", "", 0, 0)));
		// The shadow's scan results go in as a, b and come back from startScan as b, a.
		assertEquals(Arrays.asList("b", "a"), h.startScan());
	}

	/**
	 * Counts the configurations delivered by the manager injected in newerVersionPromptsOnce.
	 */
	int deliveries;

	static void restart() throws Exception {
		// Clearing the checked flag and the static cached configuration makes the next activity
		// fetch the configuration again, as on a new start of the app.
		App.isNewVersionChecked = false;
		Field f = BaseAppHelper.class.getDeclaredField("applicationConfiguration");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void newerVersionPromptsOnce() throws Exception {
		// a second server whose configuration names version 2 and a tint with opacity 0x80
		File d = tmp.getRoot();
		// The second server gets the stub's categories and content unchanged; only
		// configuration.plist is edited.
		for (String n : new String[] { "categories", "content" }) {
			new File(d, n).mkdir();
			for (File f : new File("stubs/data", n).listFiles()) {
				Files.copy(f.toPath(), new File(d, n + "/" + f.getName()).toPath());
			}
		}
		// The replace targets must match the stub file's text exactly, including the newline and
		// tab, or the copy is served unedited and no prompt ever appears.
		Files.writeString(new File(d, "configuration.plist").toPath(), Files.readString(new File("stubs/data/configuration.plist").toPath())
				.replace("Android</key>\n\t<string>1", "Android</key>\n\t<string>2").replace("Tint</key>\n\t<string>#3", "Tint</key>\n\t<string>#803"));
		ContentServer server = ContentServer.start(d, 18090);
		// The helper is created before rm is replaced, so the injected manager is what serves the
		// following requests.
		BaseAppHelper.getInstance(RuntimeEnvironment.getApplication());
		Field rm = BaseAppHelper.class.getDeclaredField("rm");
		rm.setAccessible(true);
		rm.set(null, new CachingResourceManager(RuntimeEnvironment.getApplication(), "http://127.0.0.1:18090/") {
			public void getApplicationConfiguration(String s, XmlResourceLoadedCallback<? super ApplicationConfiguration> cb, boolean f) {
				super.getApplicationConfiguration(s, ac -> {
					cb.xmlResourceLoaded(ac);
					deliveries++;
				}, f);
			}
		});
		try {
			FragmentTabsPager h = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
			// Opening the home shows exactly one update prompt.
			TestSupport.waitFor(() -> prompts().size() == 1);
			((AlertDialog) prompts().get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Intent i = shadowOf(h).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals("market://details?id=com.talreria.EldoradoShreveport", i.getDataString());
			open(ListViewActivity.class, new Intent());
			// A further screen in the same run does not prompt again, because the version has
			// already been checked.
			assertEquals(1, prompts().size());

			// the next start delivers the stored configuration, then the server's
			restart();
			ListViewActivity l = open(ListViewActivity.class, new Intent());
			// 3 deliveries: one from the first start, then the stored and the served configuration
			// after restart().
			TestSupport.waitFor(() -> deliveries == 3);
			assertEquals(2, prompts().size());
			((AlertDialog) prompts().get(1)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(App.isNewVersionChecked);
			assertNull(shadowOf(l).getNextStartedActivity());
			ApplicationConfiguration ac = l.getApplicationConfiguration();
			// The tint's own alpha (0x80) now sets the bottom bar's alpha, while a toolbar opacity
			// of 100 gives 0xff.
			gradient(l.getBottomNavigationBarDrawable(ac), 0x80);
			gradient(l.getContentToolbarDrawable(ac, 100), 0xff);
		} finally {
			server.stop();
		}
	}

	@Test
	public void olderUi() throws Exception {
		ListViewActivity l = open(ListViewActivity.class, new Intent());
		ListView list = l.findViewById(R.id.headers_list);
		// The list is filled asynchronously; 6 is the number of headers in the served first
		// category.
		TestSupport.waitFor(() -> list.getCount() == 6);
		assertEquals("Riverside Steakhouse", list.getItemAtPosition(0));
		ViewGroup tabs = l.findViewById(R.id.tabs_bar), cats = l.findViewById(R.id.category_buttons);
		assertEquals(2, tabs.getChildCount());
		// The first of the four category buttons starts out selected.
		assertEquals(4, cats.getChildCount());
		assertTrue(cats.getChildAt(0).isSelected());
		gradient((GradientDrawable) tabs.getBackground(), 0xff);
		gradient((GradientDrawable) cats.getChildAt(0).getBackground(), 0xff);
		assertTrue(prompts().isEmpty());

		// The second tab opens its category "offers" within the "more" tab; each category button
		// starts its own kind of screen.
		tabs.getChildAt(1).performClick();
		assertEquals("more", next(l, ListViewActivity.class, "category", "offers").getStringExtra("tab"));
		cats.getChildAt(1).performClick();
		next(l, ListViewActivity.class, "isGrid", true);
		cats.getChildAt(2).performClick();
		next(l, ListViewActivity.class, "category", "shows");
		cats.getChildAt(3).performClick();
		next(l, MapViewFragmentActivity.class, "map_list_category", "map");
		shadowOf(list).performItemClick(0);
		// The extra "start" is added before the entry screen is opened.
		EntryViewActivity e = open(EntryViewActivity.class, next(l, EntryViewActivity.class, "entryId", "dining-steakhouse").putExtra("start", true));
		WebView w = e.findViewById(R.id.entryWebview);
		TestSupport.waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("Steakhouse"));
		// Back is consumed and finishes the entry screen.
		assertTrue(e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(e.isFinishing());
		String url = "http://127.0.0.1:18089/files/game.html";
		// showEntry with a URL passes it as the "url" extra, and the entry screen loads it
		// directly.
		l.showEntry(url, true);
		WebView u = open(EntryViewActivity.class, next(l, EntryViewActivity.class, "url", url)).findViewById(R.id.entryWebview);
		assertEquals(url, shadowOf(u).getLastLoadedUrl());
		l.showMapEntry("map-hotel");
		// A map entry places a MapView as the first content child, marking only the named item.
		EntryViewActivity m = open(EntryViewActivity.class, next(l, EntryViewActivity.class, "isMap", true));
		MapView mv = (MapView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		TestSupport.waitFor(() -> mv.getMarkerTitles().equals(Arrays.asList("Hotel Tower")));

		l.showPostcard("offers-welcome");
		next(l, TemplateActivity.class, "postcardId", "offers-welcome");
		l.showWagering("w1");
		next(l, WageringActivity.class, WageringActivity.EXTERNAL_REFERENCE, "w1");
		l.openUnityGame();
		next(l, UnityGameActivity.class, null, null);
		l.openVideoPoker();
		// Video poker and blackjack start no screen.
		l.openBlackJack();
		assertNull(shadowOf(l).getNextStartedActivity());
		shadowOf(l.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Velvaro starts only once the camera feature is reported.
		l.startVelvaro(null);
		next(l, com.talnelix.AndroidSceneGraph.ZapcodeActivity.class, null, null);

		ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
		s.service = new ComponentName(l, NotificationService.class);
		// isServiceRunning compares class names against the running services set on the shadow.
		shadowOf(l.getSystemService(ActivityManager.class)).setServices(Arrays.asList(s));
		assertTrue(l.isServiceRunning(NotificationService.class.getName()));
		assertFalse(l.isServiceRunning(LocalNotificationService.class.getName()));

		// tab is kept before unbinding so that its background's callback can still be checked
		// afterwards.
		View root = ((ViewGroup) l.findViewById(android.R.id.content)).getChildAt(0), tab = tabs.getChildAt(0);
		// unbindDrawables removes the children of the root and of nested groups such as the tab
		// bar, and clears drawable callbacks.
		l.unbindDrawables(root);
		assertEquals(0, ((ViewGroup) root).getChildCount());
		assertEquals(0, tabs.getChildCount());
		assertNull(tab.getBackground().getCallback());

		// pushed: a list is shown in its tab, an item opens on top
		ListView n = open(ListViewActivity.class, new Intent().putExtra("category_push", "news")).findViewById(R.id.headers_list);
		TestSupport.waitFor(() -> n.getCount() == 2);
		assertEquals("Saturday Concert", n.getItemAtPosition(0));
		assertTrue(((ViewGroup) n.getRootView().findViewById(R.id.category_buttons)).getChildAt(1).isSelected());
		// With isContent set, the pushed value is an item, and it is opened on top as an entry.
		Intent p = new Intent().putExtra("category_push", "news-concert").putExtra("isContent", true);
		next(open(ListViewActivity.class, p), EntryViewActivity.class, "entryId", "news-concert");

		l.showMobileWagering("m1");
		// The mobile wagering screen receives the caller's class name as ActivityName, and the
		// caller finishes.
		assertEquals("com.talreria.core.ListViewActivity", next(l, MobileWageringActivity.class, MobileWageringActivity.EXTERNAL_REFERENCE, "m1").getStringExtra("ActivityName"));
		assertTrue(l.isFinishing());
	}
}
