package com.talreria.core;

import com.talreria.core.model.ContentHeader;

class LoaderCursorSupport$CursorLoaderListFragment$17 extends Thread {

	final LoaderCursorSupport.CursorLoaderListFragment outer;
	private final ContentHeader header;
	LoaderCursorSupport$CursorLoaderListFragment$17 ( LoaderCursorSupport.CursorLoaderListFragment o, ContentHeader h ) {
		this.outer = o;
		this.header = h;
	}

	/**
	 * Fetches the item of an Email header; $17$1 mails its HTML.
	 */
	public void run() {
		BaseAppHelper.getResourceManager().getContentItem( ( (SherlockBaseAppActivity) outer.getActivity() ).getSessionId(), header.getCid(),
				new LoaderCursorSupport$CursorLoaderListFragment$17$1( this, header ) );
	}
}
