package com.talreria.core;

import android.util.Log;

import com.talreria.core.model.ContentItem;
import com.talreria.core.resources.XmlResourceLoadedCallback;

class LoaderCursorSupport$CursorLoaderListFragment$14 implements XmlResourceLoadedCallback<ContentItem> {

	final LoaderCursorSupport.CursorLoaderListFragment outer;
	private final String cid;
	LoaderCursorSupport$CursorLoaderListFragment$14( LoaderCursorSupport.CursorLoaderListFragment o, String c ) {
		this.outer = o;
		cid = c;
	}
	
	
	/**
	 * A null document is only logged with its content id; otherwise opening or downloading it is
	 * posted to the UI thread.
	 */
	public void xmlResourceLoaded( final ContentItem document) {
		if( document != null ) {
			Utils.disableThreadPolicy(); 
			outer.getActivity().runOnUiThread( new LoaderCursorSupport$CursorLoaderListFragment$14$1( this, document ) );
		} else {
			Log.e( "SherlockBaseAppActivity", "Unable to load content item: " + cid );
		}
	}
}
