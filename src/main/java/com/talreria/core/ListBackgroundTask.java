/*
 * Runnable that carries one drawable from ListBackgroundAction.action to fastAction on the UI
 * thread.
 */
package com.talreria.core;

import android.graphics.drawable.Drawable;

class ListBackgroundTask implements Runnable {
	
	final ListBackgroundAction action;
	/**
	 * The image to apply, held until run.
	 */
	private final Drawable d;
	ListBackgroundTask ( ListBackgroundAction action, Drawable d ){
		this.action = action;
		this.d = d;
	}
	
	
	/**
	 * Hands the drawable back to fastAction so the list background is set on the UI thread.
	 */
	@Override
	public void run() {
		action.fastAction( d );
	}
}
