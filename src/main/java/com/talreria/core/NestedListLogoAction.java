/*
 * Builds the action bar logo for a nested list from a loaded image. action relaxes the thread
 * policy and posts a NestedListLogoTask. That task calls fastAction on the UI thread, which puts
 * the left2 arrow bitmap before the image, enlarges the joined bitmap and sets it as the logo.
 */
package com.talreria.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class NestedListLogoAction implements Utils.Action {

	final LoaderCursorSupport.CursorLoaderListFragment fragment;
	NestedListLogoAction ( LoaderCursorSupport.CursorLoaderListFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * Joins the left2 arrow with the given image, scales the result by 2.5 and sets it as the
	 * action bar logo.
	 */
	@Override
	public void fastAction( Drawable d ) {
		try {
			Paint paint = new Paint();
			paint.setFilterBitmap( true );
			// Both drawables must be BitmapDrawables; a failed cast goes to the Exception handler
			// below.
			Bitmap bitmapOrg = ((BitmapDrawable) d).getBitmap();
			Bitmap bitmapArrow = (( android.graphics.drawable.BitmapDrawable) fragment.getResources().getDrawable( R.drawable.left2 )).getBitmap();
			Bitmap bitmapResult = Utils.concatBitmap( bitmapArrow, bitmapOrg );
			Matrix matrix = new Matrix();
			// Example: a 40 by 20 joined bitmap becomes 100 by 50.
			matrix.postScale( 2.5f, 2.5f );
			// The true argument filters while scaling, so the enlarged logo is smoothed rather
			// than blocky.
			Bitmap finalBitmap = Bitmap.createBitmap( bitmapResult, 0, 0, bitmapResult.getWidth(), bitmapResult.getHeight(), matrix, true );
			BitmapDrawable bd = new BitmapDrawable( finalBitmap );
			fragment.getActivity().getActionBar().setLogo( bd );
		} catch ( OutOfMemoryError e ) {
		} catch ( Exception e ) {
			// Other failures fall back to the app icon; running out of memory leaves the logo
			// unchanged.
			fragment.getActivity().getActionBar().setLogo( fragment.getResources().getDrawable(R.drawable.icon ) ); 
		}
	}

	/**
	 * The logo is changed only from the UI thread, through NestedListLogoTask.
	 */
	public void action( final Drawable d ) {
		Utils.disableThreadPolicy();    	
		fragment.getActivity().runOnUiThread( new NestedListLogoTask( this, d ) );
	}
}
