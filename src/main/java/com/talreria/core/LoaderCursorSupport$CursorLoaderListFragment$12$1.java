package com.talreria.core;

import android.graphics.drawable.Drawable;

class LoaderCursorSupport$CursorLoaderListFragment$12$1 implements Runnable {
	
	final LoaderCursorSupport$CursorLoaderListFragment$12 outer;
	private final Drawable d;
	LoaderCursorSupport$CursorLoaderListFragment$12$1 ( LoaderCursorSupport$CursorLoaderListFragment$12 o, Drawable dd ){
		this.outer = o;
		this.d = dd;
	}
	
	
	/**
	 * Hands the drawable back to fastAction so the list background is set on the UI thread.
	 */
	@Override
	public void run() {
		outer.fastAction( d );
	}
}
