/*
 * Checks that tapping a header in the home list starts what its data type calls for. Each test
 * calls start(), which builds a home activity and waits until the list fragment in
 * fragment_container has at least one group. Headers are then tapped in one of two ways: by
 * position through onChildClick on the served data, or built by click() from a type, a CID and
 * key/value pairs. next() pops the resulting Intent from the activity's started-activity queue,
 * and open() often builds the target screen so the test can check what it loaded. The tablet tests
 * run under "large" qualifiers and watch the static App._tabletMapInstance and
 * TabletFragmentTabsPager.itemPosition.
 */
package com.talreria.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.client.android.CaptureActivity;
import com.talreria.core.model.ContentHeader;
import com.talreria.stubs.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Tapping a header of the home list does what its data type names.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentActionsTest {

	/**
	 * The current home activity, replaced on every start() call, so a second start() in one test
	 * moves all later taps to the new home.
	 */
	SherlockBaseAppActivity home;
	/**
	 * The list fragment of the current home, assigned inside start()'s wait condition and not by a
	 * separate lookup.
	 */
	LoaderCursorSupport.CursorLoaderListFragment list;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStart();
		// The tablet tests wait for this static to become non-null, so a map left over from an
		// earlier test would let those waits pass too early.
		App._tabletMapInstance = null;
	}

	void start(Class<? extends SherlockBaseAppActivity> c) throws Exception {
		start(c, null);
	}

	void start(Class<? extends SherlockBaseAppActivity> c, Intent intent) throws Exception {
		home = Robolectric.buildActivity(c, intent).setup().get();
		// The assignment happens inside the polled condition, so list holds the fragment once the
		// wait ends; requiring a group count above zero means child positions such as (0, 0)
		// already point at served headers.
		TestSupport.waitFor(() -> (list = (LoaderCursorSupport.CursorLoaderListFragment) home.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container)) != null && list.mCategoriesContentListAdapter.getGroupCount() > 0);
	}

	/**
	 * Taps a header made here (type, cid and more key/value pairs); the screen it started or null.
	 */
	Intent click(String type, String cid, String... kv) {
		// A fresh map per tap, so no keys carry over from an earlier click.
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("ContentDataType", type);
		m.put("CID", cid);
		// Keys and values are read in pairs; an odd count throws at kv[i + 1]. For example
		// click("Phone", "p", "Title", "555") gives {ContentDataType=Phone, CID=p, Title=555}, and
		// a pair that repeats ContentDataType or CID overwrites the value set above it.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		list.contentHeaderClick(new ContentHeader(m));
		// Returns null when the tap started nothing synchronously; taps whose screen starts later
		// are followed by a waitFor on peekNextStartedActivity before next() is called.
		return next();
	}

	Intent next() {
		// getNextStartedActivity removes the Intent it returns, so each call moves one step
		// through the queue and the assertions must follow the order in which screens were
		// started.
		return shadowOf(home).getNextStartedActivity();
	}

	static String cls(Intent i) {
		// Only valid for explicit Intents: an implicit one such as the ACTION_CALL dial has no
		// component and would throw here.
		return i.getComponent().getClassName();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() drives the activity through create, start and resume, so its views and fragments
		// exist when it is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** HTML and HTMLActiveLocation open the entry page with the item; unknown types too; postcards. */
	@Test
	public void entryPages() throws Exception {
		start(FragmentTabsPager.class);
		// Group 0, child 0 of the served list is the steakhouse HTML header; the view, position
		// and id arguments are unused here, so nulls and zeros are passed.
		list.onChildClick(null, null, 0, 0, 0);
		Intent i = next();
		assertEquals("dining-steakhouse", i.getStringExtra("entryId"));
		// The default of true means this assert fails unless the extra is present and explicitly
		// false.
		assertFalse(i.getBooleanExtra("isHtmlActiveLocation", true));
		WebView w = (WebView) open(EntryViewFragmentActivity.class, i).findViewById(R.id.contentWebView);
		TestSupport.waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("Prime cuts"));
		// Child 1 of the same group is an HTMLActiveLocation header, so the same extra is now
		// expected to be true.
		list.onChildClick(null, null, 0, 1, 0);
		assertTrue(next().getBooleanExtra("isHtmlActiveLocation", false));
		// An unrecognised data type falls back to the entry page, the same as HTML.
		i = click("Unknown", "offers-welcome");
		assertEquals(EntryViewFragmentActivity.class.getName(), cls(i));
		i = click("VirtualPostcards", "offers-welcome");
		TemplateActivity t = open(TemplateActivity.class, i);
		// The postcard screen takes its title from the item's content, which loads after creation,
		// hence the wait.
		TestSupport.waitFor(() -> "Welcome Offer".equals(t.getTitle()));
	}

	/** Games (absent ones start nothing), Velvaro only with a camera, the two wagering screens. */
	@Test
	public void gamesAndWagering() throws Exception {
		start(FragmentTabsPager.class);
		// The Unity screen must place a UnityPlayer as the first child of its game container.
		UnityGameActivity game = open(UnityGameActivity.class, click("GameTotalBlast", "g"));
		assertTrue(((ViewGroup) game.findViewById(R.id.game_container)).getChildAt(0) instanceof com.unity3d.player.UnityPlayer);
		// These game types and Velvaro without the camera feature start no screen, so click()
		// returns null.
		assertNull(click("GameVideoPoker", "g"));
		assertNull(click("GameIAPBlackJack", "g"));
		assertNull(click("Velvaro", "g"));
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Velvaro starts its scanner only once the package manager reports a camera.
		assertEquals("com.talnelix.AndroidSceneGraph.ZapcodeActivity", cls(click("Velvaro", "g")));
		String url = "http://127.0.0.1:18089/files/game.html";
		// The ExternalReference URL is handed to the wagering screen, which must load exactly that
		// URL.
		Intent i = click("SSIDRequired", "g", "ExternalReference", url);
		WebView w = (WebView) open(WageringActivity.class, i).findViewById(R.id.contentWebView);
		assertEquals(url, shadowOf(w).getLastLoadedUrl());
		i = click("HTML5Game", "g", "ExternalReference", url);
		// An HTML5Game tap finishes the home activity as it starts the mobile wagering screen.
		assertTrue(home.isFinishing());
		MobileWageringActivity mw = open(MobileWageringActivity.class, i);
		assertEquals(url, shadowOf((WebView) mw.findViewById(R.id.contentWebView)).getLastLoadedUrl());
		// Back from mobile wagering starts the home again and finishes itself, since the home was
		// finished on the way in.
		mw.onBackPressed();
		assertEquals(FragmentTabsPager.class.getName(), cls(shadowOf(mw).getNextStartedActivity()));
		assertTrue(mw.isFinishing());
	}

	/** The dialable rule (ext ref, title, summary), the SMS rule, and an Email with no summary. */
	@Test
	public void phoneSmsEmail() throws Exception {
		start(FragmentTabsPager.class);
		// Group 1, child 0 is a Phone header; the expected number keeps the formatting of the
		// served data.
		list.onChildClick(null, null, 1, 0, 0);
		Intent i = next();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:(555) 123-4567", i.getDataString());
		// As the three asserts show, a tel: ExternalReference wins; a reference that is not a
		// number falls back to a numeric Title ("555"); and a Title that is not a number falls
		// back to the Summary ("5550199").
		assertEquals("tel:555-0100", click("Phone", "p", "Title", "555", "ExternalReference", "tel:555-0100").getDataString());
		assertEquals("tel:555", click("Phone", "p", "Title", "555", "ExternalReference", "front desk").getDataString());
		assertEquals("tel:5550199", click("Phone", "p", "Title", "Front desk", "Summary", "5550199").getDataString());
		// Group 1, child 2 is an SMS header whose text becomes sms_body.
		list.onChildClick(null, null, 1, 2, 0);
		i = next();
		assertEquals("smsto:5551234567", i.getDataString());
		assertEquals("Table for two tonight", i.getStringExtra("sms_body"));
		// A built SMS header with a numeric Summary sends to that number and carries no body.
		i = click("SMS", "s", "Title", "Text us", "Summary", "5550199");
		assertEquals("smsto:5550199", i.getDataString());
		assertNull(i.getStringExtra("sms_body"));
		// With neither a numeric Title nor a numeric Summary, no SMS screen starts.
		assertNull(click("SMS", "s", "Title", "Text us", "Summary", "now"));
		// Email loads the item's content before it starts anything, so the test waits on peek
		// (which leaves the Intent queued) before next() takes it.
		click("Email", "offers-welcome", "Title", "desk@example.com", "Summary", "");
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The started Intent is a wrapper whose EXTRA_INTENT holds the ACTION_SEND; the Title
		// serves as both recipient and subject because the Summary is empty.
		i = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("desk@example.com", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("desk@example.com", i.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = i.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.contains("players club"));
		// content without head or body tags is mailed as it is
		click("Email", "offers-news", "Title", "desk@example.com", "Summary", "");
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		i = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("news", i.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
	}

	/** The map tab marks the item, or the list's headers that have coordinates. */
	@Test
	public void maps() throws Exception {
		start(FragmentTabsPager.class);
		// GeoPosition returns to the home at ITEM_POSITION 0 with isMap set, instead of opening a
		// separate map screen.
		Intent i = click("GeoPosition", "nearby-pool");
		assertEquals(0, i.getIntExtra(FragmentTabsPager.ITEM_POSITION, -1));
		assertTrue(i.getBooleanExtra("isMap", false));
		open(FragmentTabsPager.class, i);
		TestSupport.waitFor(() -> markers().contains("Pool Party"));
		// GeoList passes its CID as map_list_category, and the home then marks every header of
		// that category that has coordinates.
		i = click("GeoList", "map");
		assertEquals("map", i.getStringExtra("map_list_category"));
		open(FragmentTabsPager.class, i);
		// Waiting for exactly two markers before checking the order avoids comparing a list that
		// is still filling.
		TestSupport.waitFor(() -> markers().size() == 2);
		assertEquals(Arrays.asList("Hotel Tower", "Riverwalk"), markers());
	}

	static java.util.List<String> markers() {
		// Reads the marker titles from the MapView under the static map fragment of the phone
		// home.
		return find(App._mapInstance.getView(), MapView.class).getMarkerTitles();
	}

	/**
	 * Descends only through first children; it throws ClassCastException if it reaches a
	 * non-ViewGroup without a match, so the wanted view must lie on the first-child chain.
	 */
	static <T> T find(View v, Class<T> c) {
		while (!c.isInstance(v)) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return c.cast(v);
	}

	/** Nested list, metro list, scanner, group list, document download then cached: one viewer a tap. */
	@Test
	public void listsScannerAndDownloads() throws Exception {
		start(FragmentTabsPager.class);
		// Child 2 of group 0 is a nested list: nothing starts, and the same fragment reloads with
		// the "bars" category while the static prevCategoryKey keeps "dining" as its parent.
		list.onChildClick(null, null, 0, 2, 0);
		assertNull(next());
		TestSupport.waitFor(() -> list.mCategoriesContentListAdapter.getGroupCount() > 0 && list.mCategoriesContentListAdapter.getGroup(0).getTitle().equals("Bars"));
		assertEquals("dining", LoaderCursorSupport.CursorLoaderListFragment.prevCategoryKey);
		assertEquals("bars", list.categoryKey);
		// On a phone, ListMetro opens a separate LoaderCursorSupport screen with the category as
		// an extra.
		Intent i = click("ListMetro", "shows");
		assertEquals(LoaderCursorSupport.class.getName(), cls(i));
		assertEquals("shows", i.getStringExtra("category"));
		assertEquals(CaptureActivity.class.getName(), cls(click("QR", "q")));
		// A GroupList whose CID names no content starts nothing.
		assertNull(click("GroupList", "none"));
		// GroupList starts the home at the item's tab position (1) with its tag ("news") after
		// loading, hence the wait.
		click("GroupList", "offers-news");
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		i = next();
		assertEquals(1, i.getIntExtra(FragmentTabsPager.ITEM_POSITION, -1));
		assertEquals("news", i.getStringExtra("tag"));
		// The first Document tap downloads the file behind a ProgressDialog and then opens a PDF
		// viewer on the local copy.
		click("Document", "shows-guide");
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/pdf", i.getType());
		assertFalse(d.isShowing());
		// The copy, the dialog's maximum and its final progress must all equal the size of the
		// served file, so a partial download would fail three ways.
		long size = new java.io.File("stubs/data/files/guide.pdf").length();
		assertEquals(size, new java.io.File(i.getData().getPath()).length());
		assertEquals(size, ((ProgressDialog) d).getMax());
		assertEquals(size, ((ProgressDialog) d).getProgress());
		// The second tap finds the cached file: it opens the same local URI and shows no new
		// dialog, so the latest dialog is still d.
		click("Document", "shows-guide");
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(i.getData(), next().getData());
		assertSame(d, ShadowDialog.getLatestDialog());
		// the item is delivered once, so the second tap opens one viewer, not another on the server's copy
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(next());
		// a nested multi-view category opens its own page
		click("List", "offers");
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("offers", next().getStringExtra("category"));
	}

	/** On a tablet an HTML header fills the entry pane, a group list navigates the pager. */
	@Test
	@Config(qualifiers = "large")
	public void tabletPanes() throws Exception {
		// On a tablet, HTML headers fill the entry pane instead of starting a screen, and the list
		// container is hidden.
		start(TabletFragmentTabsPager.class);
		list.onChildClick(null, null, 0, 0, 0);
		assertNull(next());
		assertEquals(View.GONE, home.findViewById(R.id.fragment_container).getVisibility());
		WebView w = find(home.getSupportFragmentManager().findFragmentById(R.id.entry_view_fragment).getView(), WebView.class);
		TestSupport.waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("Prime cuts"));
		// On a tablet GroupList moves the pager instead of starting a screen; the tab fragment is
		// tagged "home:" plus the tag, and the static itemPosition records the tab.
		click("GroupList", "offers-news");
		TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("home:news") != null);
		assertEquals(1, TabletFragmentTabsPager.itemPosition);
		// an item naming no category opens the first tab
		click("GroupList", "dining-steakhouse");
		TestSupport.waitFor(() -> TabletFragmentTabsPager.itemPosition == 0);
	}

	/** On a tablet, a list screen without an entry pane shows a tapped item in a new one. */
	@Test
	@Config(qualifiers = "large")
	public void tabletListWithoutEntryPane() throws Exception {
		// A list screen started directly with a category has no entry pane, so the tapped item is
		// expected to replace the list inside fragment_container.
		start(LoaderCursorSupport.class, new Intent().putExtra("category", "dining"));
		click("HTMLActiveLocation", "dining-steakhouse");
		WebView w = find(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView(), WebView.class);
		TestSupport.waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("Prime cuts"));
	}

	/** On a tablet a list the helper opens fills a tablet home's list pane, and its taps use the panes there. */
	@Test
	@Config(qualifiers = "large")
	public void tabletListFromTheHelper() throws Exception {
		// The first home opens on tab 1 and is kept as first, so that after the second start() the
		// test can check that it still works independently.
		start(TabletFragmentTabsPager.class, new Intent().putExtra(FragmentTabsPager.ITEM_POSITION, 1));
		TabletFragmentTabsPager first = (TabletFragmentTabsPager) home;
		// Unlike on a phone (see listsScannerAndDownloads), ListMetro on a tablet starts a tablet
		// home that carries the category.
		Intent i = click("ListMetro", "bars");
		assertEquals(TabletFragmentTabsPager.class.getName(), cls(i));
		// Starting a second home with that Intent makes its list pane show "bars", and later taps
		// go to this second home's panes.
		start(TabletFragmentTabsPager.class, i);
		assertEquals("bars", list.categoryKey);
		list.onChildClick(null, null, 0, 0, 0);
		WebView w = find(home.getSupportFragmentManager().findFragmentById(R.id.entry_view_fragment).getView(), WebView.class);
		TestSupport.waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("Blue Note"));
		click("GeoList", "map");
		// GeoList on a tablet fills the static tablet map pane, whose two markers are read through
		// tabletMarkers().
		TestSupport.waitFor(() -> App._tabletMapInstance != null && tabletMarkers().size() == 2);
		// back on the first home, its tabs still switch its own list pane
		first.getSupportActionBar().selectTab(first.getSupportActionBar().getTabAt(0));
		TestSupport.waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("home:dining") != null);
	}

	/** On a tablet, from the app's start, a Map tab's pane marks its category's headers. */
	@Test
	@Config(qualifiers = "large-port")
	public void tabletMapTab() throws Exception {
		// The phone home is only created, not set up; with these tablet qualifiers it starts the
		// tablet home, which is then opened with the same Intent and its "map" tag.
		FragmentTabsPager phone = Robolectric.buildActivity(FragmentTabsPager.class, new Intent().putExtra("tag", "map")).create().get();
		open(TabletFragmentTabsPager.class, shadowOf(phone).getNextStartedActivity());
		TestSupport.waitFor(() -> App._tabletMapInstance != null && tabletMarkers().size() == 2);
		assertEquals(Arrays.asList("Hotel Tower", "Riverwalk"), tabletMarkers());
	}

	static java.util.List<String> tabletMarkers() {
		// Same lookup as markers(), but under the tablet map fragment.
		return find(App._tabletMapInstance.getView(), MapView.class).getMarkerTitles();
	}
}
