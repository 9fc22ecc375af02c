/*
 * Callback for loading one content item by cid for a LoaderCursorSupport list fragment. The cid is
 * used only in the error log, and the fragment supplies the activity whose UI thread runs the
 * OpenDocumentTask.
 */
package com.talreria.core;

import android.util.Log;

import com.talreria.core.model.ContentItem;
import com.talreria.core.resources.XmlResourceLoadedCallback;

class DocumentLoadedCallback implements XmlResourceLoadedCallback<ContentItem> {

	final LoaderCursorSupport.CursorLoaderListFragment fragment;
	private final String cid;
	DocumentLoadedCallback( LoaderCursorSupport.CursorLoaderListFragment fragment, String cid ) {
		this.fragment = fragment;
		this.cid = cid;
	}
	
	
	/**
	 * A null document is only logged with its content id; otherwise opening or downloading it is
	 * posted to the UI thread.
	 */
	public void xmlResourceLoaded( final ContentItem document) {
		if( document != null ) {
			Utils.disableThreadPolicy(); 
			fragment.getActivity().runOnUiThread( new OpenDocumentTask( this, document ) );
		} else {
			Log.e( "SherlockBaseAppActivity", "Unable to load content item: " + cid );
		}
	}
}
