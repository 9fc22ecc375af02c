package com.talreria.core;

import android.os.Bundle;

class LoaderCursorSupport$CursorLoaderListFragment$16$1 implements Runnable {
	
	final LoaderCursorSupport$CursorLoaderListFragment$16 outer;
	private final int finalPosition;
	private final Bundle bundle;
	LoaderCursorSupport$CursorLoaderListFragment$16$1( LoaderCursorSupport$CursorLoaderListFragment$16 o, int p, Bundle b ){
		this.outer = o;
		this.finalPosition = p;
		this.bundle = b;
	}
	
	@Override
	public void run() {
		// On the tablet pager, position 0 resets the stored item position to -1 before navigating.
		if ( finalPosition == 0 ) {
			TabletFragmentTabsPager.itemPosition = -1;
		}
		( (TabletFragmentTabsPager) outer.outer.getActivity() ).navigate( finalPosition, bundle );
	}
}
