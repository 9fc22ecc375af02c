package com.talreria.core;

import android.os.Message;
import android.util.Log;

import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;

class LoaderCursorSupport$CursorLoaderListFragment$11 extends Thread {
		
	final LoaderCursorSupport.CursorLoaderListFragment outer;
	LoaderCursorSupport$CursorLoaderListFragment$11 ( LoaderCursorSupport.CursorLoaderListFragment o ) {
		this.outer = o;
	}
		
	/**
	 * Loops while the fragment is added, sleeping 8 seconds per pass, then sends the first
	 * TwitterFeed entry's tweets unless haltTwitter is set; with no such entry, obj stays null.
	 * An interrupt ends it.
	 */
	public void run() {
		do {
			try {
				Thread.sleep(8000);
				try {
					Message msg = new Message();
					CategoryContentList resource  = outer.mCategoriesContentListAdapter.getCategoryContentList();
					for ( CategoryContent cc : resource.getCategoryContent() ) {
						if ( cc.getType().equals("TwitterFeed") ) {
							msg.obj = cc.getTweets();
							break;
						}
					}
					if ( BaseAppActivityHelper.haltTwitter == false ) {
						outer.mHandler.sendMessage( msg );
					}
				} catch ( Exception e ) {}
			} catch ( InterruptedException e ) {
				return;
			} catch ( Exception e ) {
				Log.e("bug", "Unable to start twitter thread ", e );
			}
		} while ( outer.isAdded() );
	}
}
