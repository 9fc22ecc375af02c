/*
 * Holds one drawable between NestedListLogoAction.action and the UI thread's call to run.
 */
package com.talreria.core;

import android.graphics.drawable.Drawable;

class NestedListLogoTask implements Runnable {
	
	final NestedListLogoAction action;
	private final Drawable d;
	NestedListLogoTask ( NestedListLogoAction action, Drawable d ) {
		this.action = action;
		this.d = d;
	}

	/**
	 * Forwards to fastAction so the action bar logo changes on the UI thread.
	 */
	@Override
	public void run() {
		action.fastAction( d );
	}
}
