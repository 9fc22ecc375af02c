/*
 * Runnable that finishes a document download by closing the progress dialog and opening the saved
 * file through Utils.viewDownloadedFile. It reaches the activity through the listener's task, then
 * its callback, then its fragment.
 */
package com.talreria.core;

import android.app.ProgressDialog;

import com.talreria.core.model.DownloadedFile;

class ViewDownloadedDocumentTask implements Runnable {
	
	final DocumentDownloadListener listener;
	private final ProgressDialog progressDialog;
	private final DownloadedFile df;
	ViewDownloadedDocumentTask( DocumentDownloadListener listener, ProgressDialog progressDialog, DownloadedFile df ) {
		this.listener = listener;
		this.progressDialog = progressDialog;
		this.df = df;
	}
	
	/**
	 * Runs on the UI thread after the download finishes: the progress dialog closes before the
	 * saved file opens.
	 */
	public void run() {
		progressDialog.dismiss();
		Utils.viewDownloadedFile( listener.task.callback.fragment.getActivity(), df );
	}
}
