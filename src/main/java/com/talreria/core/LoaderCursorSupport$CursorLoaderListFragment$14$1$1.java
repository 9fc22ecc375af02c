package com.talreria.core;

import android.app.ProgressDialog;

import com.talreria.core.model.DownloadedFile;
import com.talreria.core.resources.DownloadManager;

class LoaderCursorSupport$CursorLoaderListFragment$14$1$1 implements DownloadManager.DownloadListener {
	
	final LoaderCursorSupport$CursorLoaderListFragment$14$1 outer;
	private final DownloadManager dm;
	private final ProgressDialog progressDialog;
	LoaderCursorSupport$CursorLoaderListFragment$14$1$1( LoaderCursorSupport$CursorLoaderListFragment$14$1 o, DownloadManager m, ProgressDialog p ) {
		this.outer =o;
		this.dm = m;
		this.progressDialog = p;
	}
	
	
	
	public void onDownloadStarted(String fileUrl) {
	}

	/**
	 * Viewing is posted to the UI thread, and the listener removes itself so later downloads do
	 * not drive this dialog.
	 */
	public void onDownloadFinished(final DownloadedFile df) {
		Utils.disableThreadPolicy(); 
		outer.outer.outer.getActivity().runOnUiThread( new LoaderCursorSupport$CursorLoaderListFragment$14$1$1$1(this, progressDialog, df ) );
		dm.removeDownloadListener(this);
	}

	public void onDownloadProgress( DownloadedFile df, long bytesTotal,
			long bytesDownloaded) {
		// Byte counts are narrowed to int, so values above Integer.MAX_VALUE wrap.
		progressDialog.setMax( (int) bytesTotal  );
		progressDialog.setProgress( (int) bytesDownloaded );
	}
}
