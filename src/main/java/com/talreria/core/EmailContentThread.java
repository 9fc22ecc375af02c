/*
 * Makes the content-item request for one header off the UI thread. The session id comes from the
 * fragment's activity, which must be a SherlockBaseAppActivity, and the callback is given this
 * thread so it can reach the fragment later.
 */
package com.talreria.core;

import com.talreria.core.model.ContentHeader;

class EmailContentThread extends Thread {

	final LoaderCursorSupport.CursorLoaderListFragment fragment;
	private final ContentHeader header;
	EmailContentThread ( LoaderCursorSupport.CursorLoaderListFragment fragment, ContentHeader header ) {
		this.fragment = fragment;
		this.header = header;
	}

	/**
	 * Fetches the item of an Email header; EmailContentLoadedCallback mails its HTML.
	 */
	public void run() {
		BaseAppHelper.getResourceManager().getContentItem( ( (SherlockBaseAppActivity) fragment.getActivity() ).getSessionId(), header.getCid(),
				new EmailContentLoadedCallback( this, header ) );
	}
}
