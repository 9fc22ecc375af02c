/*
 * Runs the tablet home, a two-pane screen with category lists beside an entry pane. onCreate finds
 * or adds the entry fragment, then waits for the configuration; initUI adds the tabs once and
 * calls navigate with the tab and category from the intent. navigate is the one place lists
 * change. It records the position in the static itemPosition and on the intent, detaches the shown
 * list, attaches or creates the chosen one under a "home:" tag, hides the map and shows the entry
 * pane.
 */
package com.talreria.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.TabConfiguration;
import com.talreria.core.tablet.fragment.TabletEntryViewFragment;

/**
 * The tablet home: action bar tabs as on the phone, the chosen category's list in the list pane
 * (fragment_container) beside the entry pane (entry_view_fragment). The list pane is the drawer:
 * closeDrawer hides it, and choosing a tab shows it again.
 */
public class TabletFragmentTabsPager extends SherlockBaseAppActivity implements ActionBar.TabListener {

	/**
	 * The position of the tab shown in the list pane; -1 before the first.
	 */
	public static int itemPosition = -1;
	/**
	 * The configuration's orientation constant, read once at creation.
	 */
	public int orientation;
	private TabletEntryViewFragment mEntryView;
	/**
	 * Null at the start of each creation, so the first navigate after it detaches nothing.
	 */
	private Fragment mCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_fragment_tabs_pager);
		orientation = getResources().getConfiguration().orientation;
		// After a recreation the fragment manager has already restored the entry fragment, so it
		// is found here rather than added a second time.
		mEntryView = (TabletEntryViewFragment) getSupportFragmentManager().findFragmentById(R.id.entry_view_fragment);
		if (mEntryView == null) {
			mEntryView = new TabletEntryViewFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.entry_view_fragment, mEntryView).commit();
		}
		initUIWhenLoaded();
	}

	/**
	 * The tabs are built from the first configuration to arrive; the intent's ITEM_POSITION and
	 * "tag" (category key) pick the first list.
	 */
	@Override
	public void initUI(ApplicationConfiguration ac) throws Exception {
		if (!addTabs(ac, this)) {
			return;
		}
		Bundle b = new Bundle();
		b.putString("tab", getIntent().getStringExtra("tag"));
		// A missing "tag" extra stores null, so navigate falls back to the tab's first category.
		navigate(getIntent().getIntExtra(FragmentTabsPager.ITEM_POSITION, 0), b);
	}

	/**
	 * Shows the tab at position in the list pane with the category b's "tab" names, or the tab's
	 * first category, and the entry pane in place of the map. A list made once stays in the
	 * fragment manager, detached while another is shown.
	 */
	public void navigate(int position, Bundle b) {
		itemPosition = position;
		// position must be a valid tab index and the tab must hold a category, or get throws.
		TabConfiguration tc = getApplicationConfiguration().getTabs().get(position);
		CategoryConfiguration cc = tc.getCategories().get(0);
		// There is no break, so the last match wins. Example: the null bundle from a tab tap
		// matches nothing and keeps the first category.
		for (CategoryConfiguration c : tc.getCategories()) {
			if (b != null && c.getKey().equals(b.getString("tab"))) {
				cc = c;
			}
		}
		// Kept on the activity's intent, so a recreation shows the same list (and only that one).
		getIntent().putExtra(FragmentTabsPager.ITEM_POSITION, position).putExtra("tag", cc.getKey());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (mCurrent != null) {
			ft.detach(mCurrent);
		}
		// Example: category key "news" is tagged "home:news", so returning to it reattaches the
		// same list.
		mCurrent = fm.findFragmentByTag("home:" + cc.getKey());
		if (mCurrent == null) {
			mCurrent = new LoaderCursorSupport.CursorLoaderListFragment();
			Bundle args = new Bundle();
			args.putString("category", cc.getKey());
			// The list fragment of a map category shows the map fragment instead of a list.
			args.putBoolean("isMap", "Map".equals(cc.getType()));
			mCurrent.setArguments(args);
			ft.add(R.id.fragment_container, mCurrent, "home:" + cc.getKey());
		} else {
			ft.attach(mCurrent);
		}
		Fragment map = fm.findFragmentByTag("MAP_FRAGMENT");
		if (map != null) {
			ft.hide(map);
		}
		ft.show(mEntryView);
		ft.commit();
		// Shows the list pane again even if closeDrawer hid it.
		findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
		// This selection fires onTabSelected, which then skips navigate because the intent already
		// holds this position.
		getSupportActionBar().setSelectedNavigationItem(position);
	}

	/**
	 * Hides the list pane, so the entry pane has the whole width.
	 */
	public void closeDrawer() {
		findViewById(R.id.fragment_container).setVisibility(View.GONE);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// This home's own position: itemPosition is shared with a home opened for a list on top.
		if (tab.getPosition() != getIntent().getIntExtra(FragmentTabsPager.ITEM_POSITION, -1)) {
			navigate(tab.getPosition(), null);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Tapping the current tab never calls navigate; the list pane is just made visible again
	 * without rebuilding anything.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
	}
}
