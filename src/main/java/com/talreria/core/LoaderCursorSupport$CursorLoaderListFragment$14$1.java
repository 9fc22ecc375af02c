package com.talreria.core;

import android.app.ProgressDialog;

import com.talreria.core.model.ContentItem;
import com.talreria.core.model.DownloadedFile;
import com.talreria.core.resources.DownloadManager;

class LoaderCursorSupport$CursorLoaderListFragment$14$1 implements Runnable {

	final LoaderCursorSupport$CursorLoaderListFragment$14 outer;
	private final ContentItem document;
	LoaderCursorSupport$CursorLoaderListFragment$14$1( LoaderCursorSupport$CursorLoaderListFragment$14 o, ContentItem item ) {
		this.outer = o;
		this.document = item;
	}
		
	public void run() {
		String url = document.getContentDetail();
		final DownloadManager dm = DownloadManager.getInstance( outer.outer.getActivity() );
		DownloadedFile df = dm.getDownloadedFile( url );
		// A cached file with a newer version available is deleted, so it is downloaded again.
		if ( df != null && dm.isUpdatedVersionExists( df ) ) {
			dm.removeFile(df);
			df = null;
		}
		if ( df != null ) {
			Utils.viewDownloadedFile( outer.outer.getActivity(), df );
		} else {
			// Nothing is cached, so a non-cancelable horizontal progress dialog stays up until the
			// listener dismisses it after the download.
			final ProgressDialog progressDialog = new ProgressDialog( outer.outer.getActivity() );
			progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			progressDialog.setMessage( "Loading..." );
			progressDialog.setCancelable( false );
			progressDialog.show();
			dm.addDownloadListener( new LoaderCursorSupport$CursorLoaderListFragment$14$1$1( this, dm, progressDialog ) );
			dm.downloadAndSave( url );
		}
	}
}
