package com.talreria.core;

import android.graphics.drawable.Drawable;

class LoaderCursorSupport$CursorLoaderListFragment$15$1 implements Runnable {
	
	final LoaderCursorSupport$CursorLoaderListFragment$15 outer;
	private final Drawable d;
	LoaderCursorSupport$CursorLoaderListFragment$15$1 ( LoaderCursorSupport$CursorLoaderListFragment$15 o, Drawable dd) {
		this.outer = o;
		this.d = dd;
	}

	/**
	 * Forwards to fastAction so the action bar logo changes on the UI thread.
	 */
	@Override
	public void run() {
		outer.fastAction( d );
	}
}
