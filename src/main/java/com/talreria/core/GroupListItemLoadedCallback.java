/*
 * Handles the load of a content item whose detail is a category key, and navigates to that
 * category. xmlResourceLoaded finds the tab holding the key in the hosting activity's
 * configuration. It builds a FragmentTabsPager intent carrying the key as "tag" and the tab's
 * index. On a tablet it posts the index and key to a TabletNavigateTask on the UI thread instead
 * of starting that intent. oldKey is the only state kept between calls.
 */
package com.talreria.core;

import android.content.Intent;
import android.os.Bundle;

import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.ContentItem;
import com.talreria.core.model.TabConfiguration;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import java.util.ArrayList;

class GroupListItemLoadedCallback implements XmlResourceLoadedCallback<ContentItem> {

	/**
	 * The list fragment whose activity supplies the configuration and the context, and which
	 * starts the phone intent.
	 */
	final LoaderCursorSupport.CursorLoaderListFragment fragment;
	/**
	 * Set once and never replaced. Example: loads with keys A, B, A navigate for A and B, then
	 * ignore the second A.
	 */
	private String oldKey;
	GroupListItemLoadedCallback ( LoaderCursorSupport.CursorLoaderListFragment fragment){
		this.fragment = fragment;
	}
	
	
	
	/**
	 * Opens the tab holding the category named by the item's detail. After the first key is seen,
	 * later loads with that same key are ignored.
	 */
	public void xmlResourceLoaded(ContentItem resource) {
		if ( resource != null ) {
			String key = resource.getContentDetail();
			if ( oldKey == null ) {
				oldKey = key;
			} else {
				if ( oldKey.equals(key) ) {
					return;
				}
			}
			String tabKey = null;
			CategoryConfiguration cConfig = null;
			// Finds the first tab whose categories include the key; tabKey and cConfig stay null
			// if none does.
			loop:
			for ( TabConfiguration tc :  ( (SherlockBaseAppActivity) fragment.getActivity() ).getApplicationConfiguration().getTabs() ) {
				for ( CategoryConfiguration cc : tc.getCategories() ) {
					if ( key.equals( cc.getKey() ) ) {
						cc.getType();
						tabKey = tc.getKey();
						cConfig = cc;
						break loop;
					}
				}
			}
			Intent showCategoryIntent = new Intent( fragment.getActivity(), FragmentTabsPager.class );
			showCategoryIntent.putExtra( "tag", key );
			showCategoryIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			int position = 0;
			ArrayList<TabConfiguration> tabs = ( (SherlockBaseAppActivity) fragment.getActivity() ).getApplicationConfiguration().getTabs();
			// Without a match, position stays 0 and no ITEM_POSITION extra is set; if tab keys
			// repeat, the last match wins.
			for (int i = 0; i < tabs.size(); i++) {
				// Example: with tabs keyed X, Y, Z and tabKey Y, position becomes 1 and
				// ITEM_POSITION is set to 1.
				if ( tabs.get(i).getKey().equals( tabKey) ) {
					position = i;
					showCategoryIntent.putExtra( FragmentTabsPager.ITEM_POSITION, i );
				}
			}
			// Tablets navigate inside the current pager on the UI thread; other devices start a
			// new pager activity.
			if ( App.isTablet ) {
				Bundle bundle = new Bundle();
				// "tab" is the bundle key that TabletFragmentTabsPager.navigate reads its category
				// key from.
				bundle.putString("tab", key );
				fragment.getActivity().runOnUiThread( new TabletNavigateTask( this, position, bundle ) );
			} else {
				fragment.startActivity( showCategoryIntent );
			}
		} 
	}
}
