/*
 * Robolectric test that launches the home pager against the local content server and waits for its
 * list fragment to load. It then prints the tabs and the category groups with their headers as
 * text before checking them.
 */
package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.ContentHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the launcher shows the configured tabs and the first category's headers. The
 * README's start command runs this and prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStart();
	}

	@Test
	public void launcherShowsTabsAndFirstCategory() throws Exception {
		final FragmentTabsPager home = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
		// Both conditions are needed: the fragment may not be in the container yet, and its
		// adapter fills only after the background load is delivered.
		TestSupport.waitFor(() -> list(home) != null && list(home).mCategoriesContentListAdapter.getGroupCount() > 0);

		ActionBar bar = home.getSupportActionBar();
		StringBuilder screen = new StringBuilder("First screen\n");
		for (int i = 0; i < bar.getTabCount(); i++) {
			// The selected tab is marked with [tab]; the others are padded to the same width.
			screen.append(i == bar.getSelectedNavigationIndex() ? "[tab] " : " tab  ").append(bar.getTabAt(i).getText()).append('\n');
		}
		int headers = 0;
		for (CategoryContent group : list(home).mCategoriesContentListAdapter.getCategoryContentList().getCategoryContent()) {
			screen.append("  ").append(group.getTitle()).append('\n');
			for (ContentHeader header : group.getHeaders()) {
				screen.append("    ").append(header.getTitle()).append(" (").append(header.getContentDataType()).append(")\n");
				headers++;
			}
		}
		System.out.print(screen);

		assertEquals(2, bar.getTabCount());
		// dining is expected to be the key of the first category shown.
		assertEquals("dining", App.currentCategoryKey);
		assertTrue(headers > 0);
	}

	static LoaderCursorSupport.CursorLoaderListFragment list(FragmentTabsPager home) {
		Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Returns null instead of throwing when the container is empty or holds another fragment,
		// so it can serve as a polling condition.
		return page instanceof LoaderCursorSupport.CursorLoaderListFragment ? (LoaderCursorSupport.CursorLoaderListFragment) page : null;
	}
}
