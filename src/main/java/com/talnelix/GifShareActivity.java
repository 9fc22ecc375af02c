/*
 * onCreate starts a worker thread that reads the raw frame file named by the intent and writes a
 * GIF under a time-stamped name in external storage, then shows it on the UI thread. Saving runs
 * through a MediaScannerConnection: startSave connects, onMediaScannerConnected scans the file,
 * and onScanCompleted disconnects and marks it saved. startShare sends the file through a chooser,
 * and cleanup deletes it unless mSaved is set.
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

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Encodes the raw RGBA frames that SceneGraph.saveGif hands over into a GIF in external storage, then offers to save or share it. */
public class GifShareActivity extends ShareActivity implements MediaScannerConnection.MediaScannerConnectionClient {

	public static final String EXTRA_GIF_DATA = "gifdata";
	public static final String EXTRA_WIDTH = "width";
	public static final String EXTRA_HEIGHT = "height";
	public static final String EXTRA_TOTAL_FRAMES = "totalframes";
	public static final String EXTRA_FRAME_TIMES = "frametimes";

	private MediaScannerConnection mScanner = null;
	private String mGifFilename = null;
	/**
	 * A finished scan or a share sets this, which keeps cleanup from deleting the file.
	 */
	private boolean mSaved = false;
	private ImageView mImage = null;

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImage = new ImageView(this);
        mImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        Bundle b = getIntent().getExtras();
        final String dataFilename = b.getString(EXTRA_GIF_DATA);
        // Only a data file inside external storage is read; any other path closes the activity
        // before encoding starts.
        if(!SnapshotShareActivity.isInsideExternalStorage(dataFilename)) {
        	Log.w("ASG", "GIF data file is outside external storage");
        	finish();
        	return;
        }
        final int w = b.getInt(EXTRA_WIDTH);
        final int h = b.getInt(EXTRA_HEIGHT);
        final int totalFrames = b.getInt(EXTRA_TOTAL_FRAMES);
        final int[] frameTimes = b.getIntArray(EXTRA_FRAME_TIMES);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyy-hhmmss-SSS");
        // The millisecond part keeps names made within the same second apart; hh is the 12-hour
        // clock.
        mGifFilename = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Northwind-Gif-"+simpleDateFormat.format(new Date())+".gif";
        mShareChildView.addView(mImage);

        showPleaseWait(true, false);
        mProgressBar.setMax(totalFrames);
        new Thread(new Runnable() {
        	public void run() { encode(dataFilename, w, h, totalFrames, frameTimes); }
        }).start();
	}

	// Reads the frames one after another (w*h*4 bytes each, RGBA) and writes them as GIF frames with their times
	private void encode(String dataFilename, int w, int h, int totalFrames, int[] frameTimes) {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(dataFilename));
			OutputStream out = new FileOutputStream(mGifFilename);
			GifEncoder encoder = new GifEncoder(out, w, h, 0);
			// Each frame takes w*h*4 bytes; for example, 320x240 reads 307200 bytes per frame and
			// yields 76800 pixels.
			byte[] frame = new byte[w*h*4];
			int[] rgb = new int[w*h];
			for(int f=0;f<totalFrames;f++) {
				// readFully blocks until the whole frame is in, and throws EOFException (an
				// IOException) if the file ends early, which ends the loop.
				in.readFully(frame);
				for(int p=0;p<w*h;p++) {
					// Bytes 0, 1 and 2 of each pixel become red, green and blue in 0xRRGGBB, and
					// the fourth byte is dropped. The &0xff undoes sign extension; for example,
					// bytes 0xFF, 0x80, 0x00 give 0xFF8000.
					rgb[p] =
						(((int)frame[p*4]&0xff)<<16) |
						(((int)frame[p*4+1]&0xff)<<8) |
						((int)frame[p*4+2]&0xff);
				}
				// frameTimes needs at least totalFrames entries, each a delay in milliseconds.
				encoder.addImage(rgb, w, new ImageOptions().setDelay(frameTimes[f], TimeUnit.MILLISECONDS));
				mProgressBar.setProgress(f+1);
			}
			encoder.finishEncoding();
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This is reached after encoding ends with or without an IOException, so the wait
		// indicator is taken down in both cases.
		runOnUiThread(new Runnable() {
			public void run() { onEncodedUIThread(); }
		});
	}

	private void onEncodedUIThread() {
		showPleaseWait(false);
		// decodeFile gives the GIF's first frame, or null when the file is missing or unreadable,
		// which leaves the image empty.
		Bitmap bitmap = BitmapFactory.decodeFile(mGifFilename);
		mImage.setImageBitmap(bitmap);
	}

	public void onMediaScannerConnected() {
		mScanner.scanFile(mGifFilename, null);
	}

	public void startSave() {
		showPleaseWait(true);
		mScanner = new MediaScannerConnection(this, this);
		mScanner.connect();
	}

	public void startShare() {
	    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    Uri gifUri = Uri.parse("file://"+mGifFilename);

	    // Sharing counts as saved so that cleanup keeps the file the receiving app will read.
	    mSaved = true;

	    sharingIntent.setType("image/gif");
	    sharingIntent.putExtra(Intent.EXTRA_STREAM, gifUri);
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, mMessage);
	    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
	    startActivity(Intent.createChooser(sharingIntent, "Share GIF using"));
	}

	public void onScanCompleted(String path, Uri uri) {
		// A null Uri means the scanner did not add the file.
		final boolean greatSuccess = uri!=null;
		mScanner.disconnect();
		runOnUiThread(new Runnable() {
			public void run() { onCompleteUIThread(greatSuccess); }
		});
	}

	private void onCompleteUIThread(final boolean greatSuccess) {
		showPleaseWait(false);
		showSaved(true);
		if(greatSuccess) {
			Log.i("ASG", "Scanning file worked");
		} else {
			Log.w("ASG", "Scanning file failed");
		}
		mSaved = true;
	}

	public void cleanup() {
		// Deletes the GIF only when neither a scan nor a share has marked it saved and a name was
		// set; the result of delete is ignored.
		if(!mSaved && mGifFilename != null) {
			File f = new File(mGifFilename);
			f.delete();
		}
	}

}
