/*
 * Opens a document whose content detail is its download URL, reusing a cached copy only while it
 * is current. run asks the DownloadManager for a cached file and drops it when a newer version
 * exists. It then views the cached file at once, or shows a blocking progress dialog, registers a
 * DocumentDownloadListener that holds the dialog, and starts the download.
 */
package com.talreria.core;

import android.app.ProgressDialog;

import com.talreria.core.model.ContentItem;
import com.talreria.core.model.DownloadedFile;
import com.talreria.core.resources.DownloadManager;

class OpenDocumentTask implements Runnable {

	/**
	 * Its fragment's activity is the context for the manager, the file viewer and the dialog.
	 */
	final DocumentLoadedCallback callback;
	private final ContentItem document;
	OpenDocumentTask( DocumentLoadedCallback callback, ContentItem document ) {
		this.callback = callback;
		this.document = document;
	}
		
	public void run() {
		String url = document.getContentDetail();
		final DownloadManager dm = DownloadManager.getInstance( callback.fragment.getActivity() );
		DownloadedFile df = dm.getDownloadedFile( url );
		// A cached file with a newer version available is deleted, so it is downloaded again.
		if ( df != null && dm.isUpdatedVersionExists( df ) ) {
			dm.removeFile(df);
			df = null;
		}
		if ( df != null ) {
			Utils.viewDownloadedFile( callback.fragment.getActivity(), df );
		} else {
			// Nothing is cached, so a non-cancelable horizontal progress dialog stays up until the
			// listener dismisses it after the download.
			final ProgressDialog progressDialog = new ProgressDialog( callback.fragment.getActivity() );
			progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			progressDialog.setMessage( "Loading..." );
			progressDialog.setCancelable( false );
			progressDialog.show();
			// Registered before downloadAndSave is called, so the listener is in place when the
			// download begins.
			dm.addDownloadListener( new DocumentDownloadListener( this, dm, progressDialog ) );
			dm.downloadAndSave( url );
		}
	}
}
