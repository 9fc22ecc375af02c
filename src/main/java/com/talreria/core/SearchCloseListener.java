/*
 * Listens for a search view closing and rebuilds the list fragment's content for its current
 * categoryKey.
 */
package com.talreria.core;

import android.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener {

	final LoaderCursorSupport.CursorLoaderListFragment fragment;
	SearchCloseListener ( LoaderCursorSupport.CursorLoaderListFragment fragment){
		this.fragment = fragment;
	}
	
	
	/**
	 * Closing the search view reloads the current category's content; returning false keeps the
	 * default close handling.
	 */
	public boolean onClose() {
		// categoryKey is read when the view closes, so it is the category the fragment holds then,
		// not when this listener was made.
		fragment.initContent( fragment.categoryKey );
		return false;
	}
	
}
