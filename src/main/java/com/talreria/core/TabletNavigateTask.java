/*
 * Runnable that carries a position and a bundle to the tablet pager. run casts the callback
 * fragment's activity to TabletFragmentTabsPager and calls navigate, so that activity must host
 * the fragment when the task runs.
 */
package com.talreria.core;

import android.os.Bundle;

class TabletNavigateTask implements Runnable {
	
	final GroupListItemLoadedCallback callback;
	private final int position;
	private final Bundle bundle;
	TabletNavigateTask( GroupListItemLoadedCallback callback, int position, Bundle bundle ){
		this.callback = callback;
		this.position = position;
		this.bundle = bundle;
	}
	
	@Override
	public void run() {
		// On the tablet pager, position 0 resets the stored item position to -1 before navigating.
		if ( position == 0 ) {
			TabletFragmentTabsPager.itemPosition = -1;
		}
		( (TabletFragmentTabsPager) callback.fragment.getActivity() ).navigate( position, bundle );
	}
}
