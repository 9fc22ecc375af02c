/*
 * Background thread that, every eight seconds, reads the list fragment's loaded category content.
 * It takes the tweets of the first "TwitterFeed" group and posts them to the fragment's handler.
 * It stops once the fragment is no longer added or the thread is interrupted.
 */
package com.talreria.core;

import android.os.Message;
import android.util.Log;

import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;

class TwitterFeedPollThread extends Thread {
		
	final LoaderCursorSupport.CursorLoaderListFragment fragment;
	TwitterFeedPollThread ( LoaderCursorSupport.CursorLoaderListFragment fragment) {
		this.fragment = fragment;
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
					// A new Message is made on each pass, because a message that has been sent
					// belongs to the handler's queue and can't be sent again.
					Message msg = new Message();
					CategoryContentList resource  = fragment.mCategoriesContentListAdapter.getCategoryContentList();
					for ( CategoryContent cc : resource.getCategoryContent() ) {
						if ( cc.getType().equals("TwitterFeed") ) {
							msg.obj = cc.getTweets();
							break;
						}
					}
					// The global haltTwitter flag is checked on every pass, so setting it mutes
					// the updates without ending the loop.
					if ( BaseAppActivityHelper.haltTwitter == false ) {
						fragment.mHandler.sendMessage( msg );
					}
				} catch ( Exception e ) {}
			} catch ( InterruptedException e ) {
				return;
			} catch ( Exception e ) {
				Log.e("bug", "Unable to start twitter thread ", e );
			}
		} while ( fragment.isAdded() );
	}
}
