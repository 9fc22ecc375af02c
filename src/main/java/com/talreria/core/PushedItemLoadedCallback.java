/*
 * Opens a pushed content item once it loads, passing the item's header to the list fragment's
 * contentHeaderClick.
 */
package com.talreria.core;

import com.talreria.core.model.ContentItem;
import com.talreria.core.resources.XmlResourceLoadedCallback;

class PushedItemLoadedCallback implements XmlResourceLoadedCallback<ContentItem> {
	
	final LoaderCursorSupport.CursorLoaderListFragment fragment;
	PushedItemLoadedCallback ( LoaderCursorSupport.CursorLoaderListFragment fragment){
		this.fragment = fragment;
	}
	
	
	/**
	 * Opens the loaded item's header; any failure, including a null item, is ignored.
	 */
	public void xmlResourceLoaded(ContentItem resource) {
		try {
			fragment.contentHeaderClick( resource.getContentHeader() );
		} catch ( Exception e ) { 
		}
	}
}
