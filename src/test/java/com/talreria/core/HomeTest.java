/*
 * Exercises the home activity and its category lists under Robolectric. The helpers build
 * FragmentTabsPager or LoaderCursorSupport activities and poll until the list fragment in
 * R.id.fragment_container has groups. They then follow started-activity intents from one screen to
 * the next. Private framework and ActionBarSherlock state is read by reflection through field. The
 * tests call configure, which replaces the static application configuration, before building the
 * activity it should affect.
 */
package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.resources.CachingResourceManager;
import com.talreria.core.tablet.fragment.TabletEntryViewFragment;
import com.talreria.core.ui.adapter.CategoriesContentHorizontalListAdapter;
import com.talreria.core.ui.adapter.CategoriesContentListAdapter;
import com.talreria.core.ui.adapter.CategoriesContentListGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Home screens, category lists, search and the action-bar menu, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		// Runs TestSupport.freshStart before each test, so every test begins from the same
		// starting point.
		TestSupport.freshStart();
	}

	static LoaderCursorSupport.CursorLoaderListFragment list(FragmentActivity a) {
		// Returns null instead of throwing when the container holds another kind of fragment, such
		// as the map fragment, or nothing yet, so callers can poll on it.
		Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return page instanceof LoaderCursorSupport.CursorLoaderListFragment ? (LoaderCursorSupport.CursorLoaderListFragment) page : null;
	}

	static boolean loaded(FragmentActivity a) {
		// A list counts as loaded only once its adapter exists and has at least one group; an
		// adapter with no groups counts the same as no adapter.
		return list(a) != null && list(a).mCategoriesContentListAdapter != null && list(a).mCategoriesContentListAdapter.getGroupCount() > 0;
	}

	static FragmentTabsPager home(Intent intent) throws Exception {
		FragmentTabsPager home = Robolectric.buildActivity(FragmentTabsPager.class, intent).setup().get();
		// setup runs the activity through resume, but the tabs and the list fragment appear later,
		// so this polls for both; the list itself may still be empty when it returns.
		TestSupport.waitFor(() -> home.getSupportActionBar().getTabCount() > 0 && list(home) != null);
		return home;
	}

	/** Starts the screen the home's last show* asked for, and waits for its list. */
	static LoaderCursorSupport.CursorLoaderListFragment open(FragmentTabsPager home) throws Exception {
		// getNextStartedActivity consumes the intent, so a second call sees the next one; the
		// class check fails at once if the last show* started something else.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(LoaderCursorSupport.class.getName(), intent.getComponent().getClassName());
		LoaderCursorSupport screen = Robolectric.buildActivity(LoaderCursorSupport.class, intent).setup().get();
		TestSupport.waitFor(() -> loaded(screen));
		return list(screen);
	}

	static Object field(Object o, String name) throws Exception {
		// Starts at the runtime class and walks up the superclasses, because getDeclaredField only
		// sees fields declared on that exact class; each miss is swallowed and the parent is tried
		// next.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
	}

	/** The options menu the activity built through ActionBarSherlock for its action bar. */
	static Menu menu(FragmentActivity a) throws Exception {
		// Reads mSherlock from the activity and then mMenu from that object, and unwraps the
		// MenuWrapper to the platform Menu whose items the tests inspect.
		return ((MenuWrapper) field(field(a, "mSherlock"), "mMenu")).unwrap();
	}

	/** The sample configuration with regex replacements (pattern, replacement, ...), as if loaded. */
	@SuppressWarnings("unchecked")
	static void configure(String... edits) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("stubs/data/configuration.plist")), "UTF-8");
		// Edits come in pairs: edits[i] is a regex and edits[i + 1] its replacement, applied in
		// order, so an earlier edit can change what a later pattern matches. An odd count throws
		// ArrayIndexOutOfBoundsException, and no edits leaves the file as read.
		for (int i = 0; i < edits.length; i += 2) {
			xml = xml.replaceAll(edits[i], edits[i + 1]);
		}
		// Only the first dict element is taken; getElementsByTagName lists elements in document
		// order, so that is the outermost one.
		Element dict = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getElementsByTagName("dict").item(0);
		Method parse = CachingResourceManager.class.getDeclaredMethod("parse", Element.class);
		parse.setAccessible(true);
		Field field = BaseAppHelper.class.getDeclaredField("applicationConfiguration");
		field.setAccessible(true);
		// Both reflective calls pass null as the target, so parse and applicationConfiguration are
		// static; the parsed map is turned into a configuration by
		// ApplicationConfiguration.FACTORY and replaces the one BaseAppHelper holds.
		field.set(null, ApplicationConfiguration.FACTORY.createObject((HashMap<String, ?>) parse.invoke(null, dict)));
	}

	@Test
	public void homeOpensTheGivenTabAndItsPage() throws Exception {
		// ITEM_POSITION 1 selects the second tab instead of the first.
		FragmentTabsPager more = home(new Intent().putExtra(FragmentTabsPager.ITEM_POSITION, 1));
		assertEquals(1, more.getSupportActionBar().getSelectedNavigationIndex());
		// "offers", the tab's first category, is a ListMultiView: its list opens HTMLViewActivity
		TestSupport.waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent multi = shadowOf(more).getNextStartedActivity();
		assertEquals(HTMLViewActivity.class.getName(), multi.getComponent().getClassName());
		assertEquals("offers", multi.getStringExtra("category"));

		// With isMap set, the home puts a map fragment in the container instead of a list and
		// passes the category extra on as a fragment argument.
		FragmentTabsPager map = Robolectric.buildActivity(FragmentTabsPager.class,
				new Intent().putExtra("tag", "map").putExtra("isMap", true).putExtra("category", "map-hotel")).setup().get();
		TestSupport.waitFor(() -> map.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
		Fragment page = map.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(page instanceof MapViewFragmentActivity.MapFragment);
		assertEquals("map-hotel", page.getArguments().getString("category"));
	}

	@Test
	@Config(qualifiers = "large-port")
	public void tabletHomeShowsTheListBesideTheEntry() throws Exception {
		Intent intent = new Intent().putExtra(FragmentTabsPager.ITEM_POSITION, 1).putExtra("tag", "news");
		// On a large screen the phone activity finishes during setup and forwards its intent to
		// the tablet activity, so the tab and tag extras reach the tablet that way.
		FragmentTabsPager phone = Robolectric.buildActivity(FragmentTabsPager.class, intent).setup().get();
		assertTrue(phone.isFinishing());
		Intent handOver = shadowOf(phone).getNextStartedActivity();
		assertEquals(TabletFragmentTabsPager.class.getName(), handOver.getComponent().getClassName());

		ActivityController<TabletFragmentTabsPager> controller = Robolectric.buildActivity(TabletFragmentTabsPager.class, handOver).setup();
		TabletFragmentTabsPager tablet = controller.get();
		TestSupport.waitFor(() -> loaded(tablet));
		assertEquals("news", list(tablet).categoryKey);
		assertEquals(1, tablet.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(tablet.getSupportFragmentManager().findFragmentById(R.id.entry_view_fragment) instanceof TabletEntryViewFragment);
		// an HTML header opens in the entry pane; in portrait the list pane closes for it
		View pane = tablet.findViewById(R.id.fragment_container);
		ExpandableListView lv = list(tablet).getExpandableListView();
		// Flat position 1 is the first child row under group 0, as the notification test also
		// shows through getChild(0, 0).
		lv.performItemClick(lv, 1, 0);
		assertEquals(View.GONE, pane.getVisibility());

		// Choosing the first tab shows the list pane again and loads that tab's category, dining.
		tablet.getSupportActionBar().selectTab(tablet.getSupportActionBar().getTabAt(0));
		assertEquals(View.VISIBLE, pane.getVisibility());
		TestSupport.waitFor(() -> loaded(tablet) && "dining".equals(list(tablet).categoryKey));

		// a rotation shows the same list, and only that one
		TabletFragmentTabsPager turned = controller.recreate().get();
		TestSupport.waitFor(() -> loaded(turned));
		assertEquals("dining", list(turned).categoryKey);
		assertTrue(turned.getSupportFragmentManager().findFragmentByTag("home:news").isDetached());
	}

	@Test
	public void gridAndStripListsFromTheHelper() throws Exception {
		FragmentTabsPager home = home(new Intent());
		home.showGrid(null, "gaming");
		LoaderCursorSupport.CursorLoaderListFragment grid = open(home);
		CategoriesContentListAdapter adapter = grid.mCategoriesContentListAdapter;
		assertTrue(adapter instanceof CategoriesContentListGridAdapter);
		// five headers in two columns: three rows, the last one filled up with an empty cell
		assertEquals(3, adapter.getChildrenCount(0));
		// Child position 2 is the last row: rows 0 and 1 hold four headers, and row 2 holds the
		// fifth plus the empty cell, which is why it still has two children.
		ViewGroup row = (ViewGroup) adapter.getChildView(0, 2, true, null, grid.getExpandableListView());
		assertEquals(2, row.getChildCount());
		// The first cell of that row is the fifth header; its click starts a postcard screen named
		// by the postcardId extra.
		row.getChildAt(0).performClick();
		assertEquals("gaming-postcards", shadowOf(grid.getActivity()).getNextStartedActivity().getStringExtra("postcardId"));
		// The list's background arrives asynchronously, so the test waits until it becomes a
		// bitmap.
		TestSupport.waitFor(() -> grid.getExpandableListView().getBackground() instanceof BitmapDrawable);

		home.showHorizontalList(null, "shows");
		LoaderCursorSupport.CursorLoaderListFragment strip = open(home);
		adapter = strip.mCategoriesContentListAdapter;
		assertTrue(adapter instanceof CategoriesContentHorizontalListAdapter);
		assertEquals(1, adapter.getChildrenCount(0));
		// The strip is a single child row whose first child holds the four cells, hence the extra
		// getChildAt(0).
		row = (ViewGroup) ((ViewGroup) adapter.getChildView(0, 0, true, null, strip.getExpandableListView())).getChildAt(0);
		assertEquals(4, row.getChildCount());
		// The fourth cell links to another category, so its click starts a list for bars instead
		// of an entry.
		row.getChildAt(3).performClick();
		assertEquals("bars", shadowOf(strip.getActivity()).getNextStartedActivity().getStringExtra("category"));
	}

	@Test
	public void listHeaderOpensItsListInPlaceUnderTheLogo() throws Exception {
		FragmentTabsPager home = home(new Intent());
		TestSupport.waitFor(() -> loaded(home));
		// mDecorToolbar and mLogo are private fields of the platform action bar; the logo starts
		// unset and is only filled in after the header click.
		Object bar = field(home.getActionBar(), "mDecorToolbar");
		assertNull(field(bar, "mLogo"));
		ExpandableListView lv = list(home).getExpandableListView();
		// The row at flat position 3 in dining opens bars in the same activity instead of starting
		// a new one, so list(home) is polled until its first group title changes.
		lv.performItemClick(lv, 3, 0);
		TestSupport.waitFor(() -> loaded(home) && "Bars".equals(list(home).mCategoriesContentListAdapter.getGroup(0).getTitle()));
		// prevCategoryKey is static and keeps the category that was left, dining.
		assertEquals("dining", LoaderCursorSupport.CursorLoaderListFragment.prevCategoryKey);
		TestSupport.waitFor(() -> field(bar, "mLogo") instanceof BitmapDrawable);
	}

	@Test
	public void notificationListMarksAClickedHeaderViewed() throws Exception {
		FragmentTabsPager home = home(new Intent());
		home.showList(null, "news");
		LoaderCursorSupport.CursorLoaderListFragment news = open(home);
		CategoriesContentListAdapter adapter = news.mCategoriesContentListAdapter;
		ExpandableListView lv = news.getExpandableListView();
		// Clicking the first header starts the entry screen and marks that header viewed.
		lv.performItemClick(lv, 1, 0);
		assertEquals("news-concert", shadowOf(news.getActivity()).getNextStartedActivity().getStringExtra("entryId"));
		// The viewed flag is set on the adapter's header and also written to the stored list read
		// back through the resource manager, while the second header stays unviewed.
		assertTrue(adapter.getChild(0, 0).isViewed());
		assertFalse(adapter.getChild(0, 1).isViewed());
		assertTrue(BaseAppHelper.getResourceManager().loadOldCategoryContentList("news").getCategoryContent().get(0).getHeaders().get(0).isViewed());
		// A viewed header's title is no longer bold; an unviewed one stays bold.
		assertFalse(bold(adapter, lv, 0));
		assertTrue(bold(adapter, lv, 1));
	}

	static boolean bold(CategoriesContentListAdapter adapter, ExpandableListView lv, int child) {
		TextView title = (TextView) ((ViewGroup) adapter.getChildView(0, child, false, null, lv)).getChildAt(0);
		// The title is the first child of the row view; a null typeface counts as not bold.
		return title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD;
	}

	@Test
	public void groupsCollapseOnlyWhenTheCategorySaysSoAndHasMoreThanOne() throws Exception {
		// The lazy [\s\S]*? stops at the first DisplayCollapse after the dining key, and $1 puts
		// back everything before false, so only dining's flag becomes true.
		configure("(dining</string>[\\s\\S]*?DisplayCollapse</key>\\s*<string>)false", "$1true");
		FragmentTabsPager home = home(new Intent());
		TestSupport.waitFor(() -> loaded(home));
		ExpandableListView lv = list(home).getExpandableListView();
		// With the flag on, neither of dining's two groups starts expanded.
		assertFalse(lv.isGroupExpanded(0) || lv.isGroupExpanded(1));

		home.showList(null, "nearby");
		ExpandableListView lone = open(home).getExpandableListView();
		// nearby's only group opens expanded, and clicking its header at flat position 0 does not
		// collapse it.
		assertTrue(lone.isGroupExpanded(0));
		lone.performItemClick(lone, 0, 0);
		assertTrue(lone.isGroupExpanded(0));
	}

	@Test
	public void searchShowsTheResultsAndClosingReloadsTheCategory() throws Exception {
		FragmentTabsPager home = home(new Intent());
		TestSupport.waitFor(() -> loaded(home));
		// Menu item 0 carries the search field as its action view.
		SearchView search = (SearchView) menu(home).getItem(0).getActionView();
		// the field being typed in has the focus
		shadowOf(home).setCurrentFocus(search);
		// true submits the query instead of only setting the text.
		search.setQuery("steak", true);
		TestSupport.waitFor(() -> list(home).mCategoriesContentListAdapter.getCategoryContentList() != null);
		CategoriesContentListAdapter found = list(home).mCategoriesContentListAdapter;
		assertEquals(1, found.getChildrenCount(0));
		assertEquals("dining-steakhouse", found.getChild(0, 0).getCid());

		search.setQuery("nothing like this", true);
		// The old adapter already holds a result, so the wait also requires a new adapter
		// instance; otherwise it would pass at once on the previous search.
		TestSupport.waitFor(() -> list(home).mCategoriesContentListAdapter != found && list(home).mCategoriesContentListAdapter.getCategoryContentList() != null);
		assertEquals(0, list(home).mCategoriesContentListAdapter.getChildrenCount(0));

		// Clearing the query and closing the field reloads dining, which is recognised by its two
		// groups, both expanded.
		search.setQuery("", false);
		search.setIconified(true);
		TestSupport.waitFor(() -> loaded(home) && list(home).mCategoriesContentListAdapter.getGroupCount() == 2);
		ExpandableListView lv = list(home).getExpandableListView();
		assertTrue(lv.isGroupExpanded(0) && lv.isGroupExpanded(1));
	}

	@Test
	public void menuHasTheConfiguredFunctions() throws Exception {
		FragmentTabsPager home = home(new Intent());
		Menu menu = menu(home);
		assertTrue(menu.getItem(0).getActionView() instanceof SearchView);
		SubMenu briefcase = menu.getItem(1).getSubMenu();
		assertEquals("Bookmarks", briefcase.getItem(0).getTitle());
		Intent notes = briefcase.getItem(1).getIntent();
		assertEquals("Notes", notes.getStringExtra("toolsActionParam"));
		// Building each target activity from the item's intent shows that the intent alone is
		// enough to set that screen's title.
		assertEquals("My Notes", Robolectric.buildActivity(ToolsFragmentActivity.class, notes).setup().get().getTitle());
		Intent photos = briefcase.getItem(4).getIntent();
		assertEquals("My Photos", Robolectric.buildActivity(ImageThumbnailsActivity.class, photos).setup().get().getTitle());

		// Three pairs in one call: the Search and Briefcase function links become Web links, and
		// an image address is inserted before each SecondaryFunctionImageSrc value. The menu is
		// then left with two plain items, and the second one's icon is loaded later.
		configure("dfmp://(Search|Briefcase)", "dfmp://Web", "(SecondaryFunctionImageSrc</key>\\s*<string>)", "$1http://127.0.0.1:18089/files/logo.png");
		FragmentTabsPager plain = home(new Intent());
		Menu images = menu(plain);
		assertEquals(2, images.size());
		assertFalse(images.getItem(0).getActionView() instanceof SearchView || images.getItem(1).hasSubMenu());
		TestSupport.waitFor(() -> images.getItem(1).getIcon() != null);
	}

	@Test
	public void retainedFragmentOutlivesARecreationAndEndsItsThread() throws Exception {
		// configure with no edits reloads the sample configuration unchanged.
		configure();
		ActivityController<FragmentTabsPager> controller = Robolectric.buildActivity(FragmentTabsPager.class, new Intent()).setup();
		LoaderCursorSupport.RetainedFragment work = (LoaderCursorSupport.RetainedFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dining");
		controller.get().getSupportActionBar().setSelectedNavigationItem(1);
		// Runs pending main-thread work so the tab switch settles before the recreation.
		ShadowLooper.idleMainLooper();
		// recreated on its second tab at once: lists still loading may reach the old fragments
		controller.recreate();
		assertEquals(1, controller.get().getSupportActionBar().getSelectedNavigationIndex());
		// assertSame proves the very same fragment instance survived the recreation.
		assertSame(work, controller.get().getSupportFragmentManager().findFragmentByTag("dining"));
		assertTrue(work.mThread.isAlive());
		// Its thread ends only after the activity is destroyed; join waits at most five seconds,
		// and the assertion then checks that the thread has ended.
		controller.pause().stop().destroy();
		work.mThread.join(5000);
		assertFalse(work.mThread.isAlive());
		// the list's feed poll ends when interrupted
		Thread poll = new TwitterFeedPollThread(new LoaderCursorSupport.CursorLoaderListFragment());
		poll.start();
		poll.interrupt();
		poll.join(5000);
		assertFalse(poll.isAlive());
	}
}
