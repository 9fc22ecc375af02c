/*
 * Drives the older list screen. onCreate wires a string adapter to headers_list, works out the tab
 * and category from the extras, and calls initUI if the configuration is already loaded. initUI
 * builds the base UI, tab bar and category buttons once. It then requests the category's content
 * list and fills the adapter titles and the headers list from the callback. A tap opens the entry
 * of the header at the same position, so headers and adapter must always be filled together.
 */
package com.talreria.core;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.TabConfiguration;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import java.util.ArrayList;

/**
 * Older UI: the tabs, the category buttons of the current tab and the headers of one category
 * ("tab" and "category" extras, or a pushed list in "category_push"). A tap on a header shows the
 * entry.
 */
public class ListViewActivity extends BaseAppActivity {

	private String tabKey;
	private String categoryKey;
	/**
	 * Parallel to the adapter: index i holds the header whose title is in adapter row i.
	 */
	private final ArrayList<ContentHeader> headers = new ArrayList<ContentHeader>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.headers_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showEntry(false, headers.get(position).getCid());
			}
		});

		// Either extra may be null; findTab then falls back to the first tab, and initUI to its
		// first category.
		tabKey = getIntent().getStringExtra("tab");
		categoryKey = getIntent().getStringExtra("category");
		// A pushed list is shown here; a pushed item (or map list) opens on top, once.
		String push = getIntent().getStringExtra("category_push");
		// Cases: a push without isContent replaces the category shown here. A push with isContent
		// opens on top only on a fresh start, because savedInstanceState is null then but not
		// after a recreation. Without a push, nothing changes.
		if (!Utils.isEmpty(push) && !getIntent().getBooleanExtra("isContent", false)) {
			categoryKey = push;
		} else if (!Utils.isEmpty(push) && savedInstanceState == null) {
			if (getIntent().getBooleanExtra("isMapList", false)) {
				showListOnTheMap(null, push);
			} else {
				showEntry(false, push);
			}
		}

		// A configuration still loading reaches initUI when it arrives.
		try {
			ApplicationConfiguration ac = getApplicationConfiguration();
			if (ac != null) {
				initUI(ac);
			}
		} catch (Exception e) {
			Log.e(TAG, "initUI", e);
		}
	}

	/**
	 * The configuration may arrive twice (a stored copy, then the server's); the screen is built
	 * from the first.
	 */
	@Override
	public void initUI(ApplicationConfiguration ac) throws Exception {
		// The filled tab bar is the only record of an earlier run.
		if (((ViewGroup) findViewById(R.id.tabs_bar)).getChildCount() > 0) {
			return;
		}
		initBaseUI(ac);
		initTabsUI(ac);
		TabConfiguration tab = findTab(ac);
		// The tab's first category is stored in categoryKey, so a later run uses it too.
		if (categoryKey == null) {
			categoryKey = tab.getCategories().get(0).getKey();
		}
		initCategoryButtons(tab, categoryKey);

		// startLoading pairs with finishLoading at the top of the callback, which also runs when
		// the list fails to load.
		startLoading();
		BaseAppHelper.getResourceManager().getCategoryContentList(ac, getSessionId(), categoryKey, false, null, new XmlResourceLoadedCallback<CategoryContentList>() {
			public void xmlResourceLoaded(CategoryContentList list) {
				finishLoading();
				if (list == null) {
					return;
				}
				// Both lists are cleared and refilled together to keep their positions in step.
				// Example: groups of 3 and 2 headers give five rows, and rows 3 and 4 are the
				// second group's.
				headers.clear();
				adapter.clear();
				for (CategoryContent cc : list.getCategoryContent()) {
					for (ContentHeader ch : cc.getHeaders()) {
						headers.add(ch);
						adapter.add(ch.getTitle());
					}
				}
			}
		});
		checkForNewVersion();
	}

	/**
	 * The first tab that is tabKey or holds categoryKey, else the first tab.
	 */
	private TabConfiguration findTab(ApplicationConfiguration ac) {
		// Tabs are checked in order, each by key and then by its categories. Example: with tab A
		// holding categoryKey and tabKey naming the later tab B, A is returned.
		for (TabConfiguration tc : ac.getTabs()) {
			if (tc.getKey().equals(tabKey)) {
				return tc;
			}
			for (CategoryConfiguration cc : tc.getCategories()) {
				if (cc.getKey().equals(categoryKey)) {
					return tc;
				}
			}
		}
		// Reached when nothing matches, including when both keys are null; the configuration must
		// have at least one tab.
		return ac.getTabs().get(0);
	}
}
