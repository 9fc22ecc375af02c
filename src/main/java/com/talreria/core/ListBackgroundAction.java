/*
 * Sets an expandable list's background from a loaded image. action is the entry point: it relaxes
 * the thread policy and posts a ListBackgroundTask to the UI thread. That task calls back
 * fastAction, which scales the bitmap, crops it to the display height and installs it on the list.
 * The fragment, display and list view are captured at construction and used later on the UI
 * thread.
 */
package com.talreria.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.widget.ExpandableListView;

class ListBackgroundAction implements Utils.Action {
	
	final LoaderCursorSupport.CursorLoaderListFragment fragment;
	private final Display display;
	private final ExpandableListView categoriesListView;
	ListBackgroundAction ( LoaderCursorSupport.CursorLoaderListFragment fragment, Display display, ExpandableListView categoriesListView ){
		this.fragment = fragment;
		this.display = display;
		this.categoriesListView = categoriesListView;
	}
	
	/**
	 * Converts the image size from dip to pixels, adds another 1.25 factor on tablets, then crops
	 * to the display height.
	 */
	@Override
	public void fastAction( Drawable d ) {
		// The drawable must be a BitmapDrawable, or the cast throws.
		Bitmap srcBmp = ( (BitmapDrawable) d ).getBitmap();
		int imageWidth = Utils.fromDipToPixels( fragment.getActivity(), srcBmp.getWidth() );
		int imageHeigh = Utils.fromDipToPixels( fragment.getActivity(), srcBmp.getHeight() );
		if ( App.isTablet ) {
			// Example: a converted width of 400 becomes 500 on a tablet.
			imageWidth = (int) Math.round( imageWidth * 1.25 );
			imageHeigh = (int) Math.round( imageHeigh * 1.25 );
		}
		Bitmap scaleBmp = Bitmap.createScaledBitmap( srcBmp, imageWidth, imageHeigh, true );
		Bitmap dstBmp;
		// Cropping throws when the display is taller than the scaled image; the unscaled source is
		// then copied whole instead.
		try {
			// The crop keeps the top-left region: the full scaled width and display-height rows
			// from y 0. Example: a 500 by 1200 scaled image on an 800 pixel tall display keeps 500
			// by 800.
			dstBmp = Bitmap.createBitmap( scaleBmp, 0, 0, imageWidth, display.getHeight() );
		} catch ( Exception e ) {
			dstBmp = Bitmap.createBitmap( srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight() );
		}
		BitmapDrawable bd = new BitmapDrawable( dstBmp );
		categoriesListView.setBackgroundDrawable( bd );
	}

	/**
	 * All view work is deferred to the UI thread through ListBackgroundTask, because the list view
	 * may only be changed there.
	 */
	public void action( final Drawable d ) {
		Utils.disableThreadPolicy();    	
		fragment.getActivity().runOnUiThread( new ListBackgroundTask( this, d ) );
	}
}
