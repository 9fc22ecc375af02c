package com.talreria.core;

import com.talreria.core.model.ContentItem;
import com.talreria.core.resources.XmlResourceLoadedCallback;

class LoaderCursorSupport$CursorLoaderListFragment$13 implements XmlResourceLoadedCallback<ContentItem> {
	
	final LoaderCursorSupport.CursorLoaderListFragment outer;
	LoaderCursorSupport$CursorLoaderListFragment$13 ( LoaderCursorSupport.CursorLoaderListFragment o ){
		this.outer = o;
	}
	
	
	/**
	 * Opens the loaded item's header; any failure, including a null item, is ignored.
	 */
	public void xmlResourceLoaded(ContentItem resource) {
		try {
			outer.contentHeaderClick( resource.getContentHeader() );
		} catch ( Exception e ) { 
		}
	}
}
