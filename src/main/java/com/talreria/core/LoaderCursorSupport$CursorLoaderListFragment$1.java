package com.talreria.core;

import android.widget.SearchView;

class LoaderCursorSupport$CursorLoaderListFragment$1 implements SearchView.OnCloseListener {

	final LoaderCursorSupport.CursorLoaderListFragment outer;
	LoaderCursorSupport$CursorLoaderListFragment$1 ( LoaderCursorSupport.CursorLoaderListFragment o ){
		this.outer = o;
	}
	
	
	/**
	 * Closing the search view reloads the current category's content; returning false keeps the
	 * default close handling.
	 */
	public boolean onClose() {
		outer.initContent( outer.categoryKey );
		return false;
	}
	
}
