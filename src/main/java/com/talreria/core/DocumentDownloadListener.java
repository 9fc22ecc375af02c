/*
 * Ties one document download of an OpenDocumentTask to a ProgressDialog. Progress callbacks set
 * the dialog's maximum and position, and the finish callback hands the file to a
 * ViewDownloadedDocumentTask on the fragment's UI thread.
 */
package com.talreria.core;

import android.app.ProgressDialog;

import com.talreria.core.model.DownloadedFile;
import com.talreria.core.resources.DownloadManager;

class DocumentDownloadListener implements DownloadManager.DownloadListener {
	
	final OpenDocumentTask task;
	private final DownloadManager dm;
	private final ProgressDialog progressDialog;
	DocumentDownloadListener( OpenDocumentTask task, DownloadManager dm, ProgressDialog progressDialog ) {
		this.task = task;
		this.dm = dm;
		this.progressDialog = progressDialog;
	}
	
	
	
	public void onDownloadStarted(String fileUrl) {
	}

	/**
	 * Viewing is posted to the UI thread, and the listener removes itself so later downloads do
	 * not drive this dialog.
	 */
	public void onDownloadFinished(final DownloadedFile df) {
		Utils.disableThreadPolicy(); 
		// The activity is reached through task.callback.fragment, so the fragment must still be
		// attached when the download ends.
		task.callback.fragment.getActivity().runOnUiThread( new ViewDownloadedDocumentTask(this, progressDialog, df ) );
		dm.removeDownloadListener(this);
	}

	public void onDownloadProgress( DownloadedFile df, long bytesTotal,
			long bytesDownloaded) {
		// Byte counts are narrowed to int, so values above Integer.MAX_VALUE wrap.
		progressDialog.setMax( (int) bytesTotal  );
		progressDialog.setProgress( (int) bytesDownloaded );
	}
}
