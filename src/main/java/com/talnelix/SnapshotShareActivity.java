/*
 * Shows a JPEG snapshot and lets the user keep or share it. The file must lie under external
 * storage, or the activity closes at once. Saving has the media scanner index the file in three
 * steps: connect, scan, complete. A finished scan or a share marks the file as kept; otherwise
 * cleanup deletes it when the user backs out.
 */
package com.talnelix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class SnapshotShareActivity extends ShareActivity implements MediaScannerConnection.MediaScannerConnectionClient {

	public static final String EXTRA_SNAPSHOT_FILENAME = "snapshotfilename";

	private MediaScannerConnection mScanner = null;
	private String mSnapshotFilename = null;
	private boolean mSaved = false;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView img = new ImageView(this);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        Intent i = getIntent();
        mSnapshotFilename = i.getExtras().getString(EXTRA_SNAPSHOT_FILENAME);        
        // The filename is cleared before finishing, so cleanup has no file to delete.
        if(!isInsideExternalStorage(mSnapshotFilename)) {
        	Log.w("ASG", "Snapshot file is outside external storage");
        	mSnapshotFilename = null;
        	finish();
        	return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(mSnapshotFilename);
        
        img.setImageBitmap(bitmap);
        mShareChildView.addView(img);
	}

	static boolean isInsideExternalStorage(String filename) {
		if(filename == null) {
			return false;
		}
		try {
			String base = Environment.getExternalStorageDirectory().getCanonicalPath();
			String path = new File(filename).getCanonicalPath();
			// A separator is appended to the base first. With base /storage/emulated/0, a path
			// under /storage/emulated/01 does not match; canonical paths resolve .. and symbolic
			// links before the test.
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void onMediaScannerConnected() {
		// The second step of saving: startSave connects, this call scans, and onScanCompleted
		// finishes.
		mScanner.scanFile(mSnapshotFilename, null);
	}

	public void startSave() {
		showPleaseWait(true);
		mScanner = new MediaScannerConnection(this, this);
		mScanner.connect();
	}

	public void startShare() {
	    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    Uri screenshotUri = Uri.parse("file://"+mSnapshotFilename);
	
	    // Starting a share counts as keeping the file, so cleanup leaves it in place.
	    mSaved = true;
	    
	    sharingIntent.setType("image/jpeg");
	    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, mMessage);
	    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
	    startActivity(Intent.createChooser(sharingIntent, "Share image using"));
	}
	
	public void onScanCompleted(String path, Uri uri) {
		// A null URI means the scan did not index the file; the screen shows it as saved either
		// way.
		final boolean greatSuccess = uri!=null;
		mScanner.disconnect();
		runOnUiThread(new Runnable() {
			public void run() { onCompleteUITHread(greatSuccess); }
		});
	}

	private void onCompleteUITHread(final boolean greatSuccess) {
		showPleaseWait(false);
		showSaved(true);
		if(greatSuccess) {
			Log.i("ASG", "Scanning file worked :-)");
		} else {
			Log.w("ASG", "Scanning file failed :-(");
		}
		mSaved = true;
	}

	public void cleanup() {
		if(!mSaved && mSnapshotFilename != null) {
			File f = new File(mSnapshotFilename);
			f.delete();
		}
	}
		
}
