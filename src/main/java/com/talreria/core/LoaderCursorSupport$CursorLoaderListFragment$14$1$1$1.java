package com.talreria.core;

import android.app.ProgressDialog;

import com.talreria.core.model.DownloadedFile;

class LoaderCursorSupport$CursorLoaderListFragment$14$1$1$1 implements Runnable {
	
	final LoaderCursorSupport$CursorLoaderListFragment$14$1$1 outer;
	private final ProgressDialog progressDialog;
	private final DownloadedFile df;
	LoaderCursorSupport$CursorLoaderListFragment$14$1$1$1(  LoaderCursorSupport$CursorLoaderListFragment$14$1$1 o, ProgressDialog p, DownloadedFile f ) {
		this.outer = o;
		this.progressDialog = p;
		this.df = f;
	}
	
	/**
	 * Runs on the UI thread after the download finishes: the progress dialog closes before the
	 * saved file opens.
	 */
	public void run() {
		progressDialog.dismiss();
		Utils.viewDownloadedFile( outer.outer.outer.outer.getActivity(), df );
	}
}
