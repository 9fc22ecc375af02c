/*
 * Builds the phone home screen's tabbed navigation. onCreate either forwards to the tablet pager
 * or sets the layout and waits for the configuration. initUI adds the tabs and selects the
 * remembered one, which runs onTabSelected. onTabSelected swaps the page in fragment_container
 * inside the transaction the action bar supplies, reusing each page by its "tab<position>" tag so
 * that it is made only once. The activity's intent is the shared state: it holds the remembered
 * tab and the category, map and list extras the pages are built from.
 */
package com.talreria.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.TabConfiguration;

/**
 * The phone home: one action bar tab per configured tab, the selected tab's page in
 * fragment_container. A page is the list of the tab's category, or the map of a "Map" category.
 * On a tablet it hands its intent over to TabletFragmentTabsPager.
 */
public class FragmentTabsPager extends SherlockBaseAppActivity implements ActionBar.TabListener {

	/**
	 * Intent extra with the selected tab's index; GroupListItemLoadedCallback writes it, and
	 * TabletFragmentTabsPager reads and writes it too.
	 */
	public static final String ITEM_POSITION = "itemPosition";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (App.isTablet) {
			// The copy keeps every extra, so the tablet pager gets the same tab position and
			// category, and finish keeps back from returning here.
			Intent intent = new Intent(getIntent());
			intent.setClass(this, TabletFragmentTabsPager.class);
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.fragment_tabs_pager);
		initUIWhenLoaded();
	}

	/**
	 * The configuration may arrive twice (a stored copy, then the server's); the tabs are built
	 * from the first.
	 */
	@Override
	public void initUI(ApplicationConfiguration ac) throws Exception {
		// Selecting the item runs onTabSelected; a missing extra selects tab 0.
		if (addTabs(ac, this)) {
			getSupportActionBar().setSelectedNavigationItem(getIntent().getIntExtra(ITEM_POSITION, 0));
		}
	}

	/**
	 * The page in fragment_container is detached (it stays in the fragment manager, also when it
	 * was restored after a recreation) and the tab's page attached, or made the first time.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Kept on the activity's intent, so a recreation shows the same tab.
		getIntent().putExtra(ITEM_POSITION, tab.getPosition());
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (current != null) {
			ft.detach(current);
		}
		// Example: the tab at position 2 is tagged "tab2", so choosing it again finds and
		// reattaches the same fragment.
		String tag = "tab" + tab.getPosition();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null) {
			ft.attach(fragment);
			return;
		}
		// The tab's tag is cast to TabConfiguration, and the tab must hold at least one category
		// because the first is read before the loop.
		TabConfiguration tc = (TabConfiguration) tab.getTag();
		// The tab's first category, or the one the "tag" extra names when this tab holds it.
		CategoryConfiguration cc = tc.getCategories().get(0);
		// There is no break, so the last matching category wins; a missing "tag" extra matches
		// nothing, because equals(null) is false.
		for (CategoryConfiguration c : tc.getCategories()) {
			if (c.getKey().equals(getIntent().getStringExtra("tag"))) {
				cc = c;
			}
		}
		Bundle args = new Bundle();
		if ("Map".equals(cc.getType())) {
			fragment = new MapViewFragmentActivity.MapFragment();
			// The item to mark is passed only when the intent carries the isMap flag.
			if (getIntent().getBooleanExtra("isMap", false)) {
				args.putString("category", getIntent().getStringExtra("category"));
			}
			// Without a list named by the intent, the map marks the headers of its own category.
			String mapListCategory = getIntent().getStringExtra("map_list_category");
			args.putString("map_list_category", mapListCategory != null ? mapListCategory : cc.getKey());
			args.putBoolean("isMapList", getIntent().getBooleanExtra("isMapList", false));
		} else {
			fragment = new LoaderCursorSupport.CursorLoaderListFragment();
			args.putString("category", cc.getKey());
		}
		fragment.setArguments(args);
		// The tag added here is what the lookup above finds the next time this tab is chosen.
		ft.add(R.id.fragment_container, fragment, tag);
	}

	/**
	 * Nothing to do: onTabSelected detaches the previous page itself.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Reselecting keeps the current page as it is.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
