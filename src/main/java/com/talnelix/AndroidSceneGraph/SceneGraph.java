/*
 * Hosts a native scene graph in a full-screen activity. onCreate runs a fixed startup order,
 * stacks a 1x1 camera preview under a MySurface in a FrameLayout, and then hands off to the
 * subclass through onCreateComplete. Public callbacks open URLs, play video, or pass captured GIF
 * and snapshot data to the share activities. The mViewingVideo flag ties video to the lifecycle:
 * while a VideoView is shown, mSurf stays paused and the back key closes the video instead of the
 * activity.
 */
package com.talnelix.AndroidSceneGraph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talnelix.MySurface;
import com.talnelix.GifShareActivity;
import com.talnelix.SnapshotShareActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class SceneGraph extends Activity implements MediaPlayer.OnPreparedListener {

	public static final String EXTRA_PACKAGE_NAME = "packagename";
	public static final String EXTRA_PACKAGES_DIRECTORY = "packagesdirectory";

	
	private FrameLayout mLayout = null;
	private MySurface mSurf = null;
	private VideoView mVideoView = null;
	private SurfaceView mCameraPreview = null;
	/**
	 * True from doStartVideo until endVideo. While it is set, onPause and onResume leave mSurf
	 * alone, because doStartVideo already paused it and endVideo resumes it.
	 */
	private boolean mViewingVideo = false;
	
	private static native void nativeConstructStandardController();
	private native void nativeOnCreate();
	private static native void nativeClearResources();
	private static native void nativeOnDestroy();
	
	public void constructController() {
		nativeConstructStandardController();
	}
	
	/**
	 * Called as the last step of onCreate, after the content view is set, with the controller and
	 * scene graph already prepared.
	 */
	public abstract void onCreateComplete();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		// Guarded to run once per process, so recreating the activity does not reload the native
		// libraries; it also stores the context that prepare reads.
		com.talnelix.SceneGraph.initialize(this.getApplicationContext(), "Northwind");

		if(!com.talnelix.StatsManager.isInited()) {
			com.talnelix.StatsManager.init("SampleApp", "3.2");
			com.talnelix.StatsManager.appSessionStart();
		}

		
		// Sets up the native controller before the scene graph is prepared
		constructController();
		
		com.talnelix.SceneGraph.prepare(this.getApplicationContext(), "Northwind");
		
		// Native creation step
		nativeOnCreate();
		
		// Makes this application full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView, which comes further down.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Sets the app audio volume control to the multimedia stream. 
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mLayout = new FrameLayout(this);
 
		// Camera preview surface
		mCameraPreview = new SurfaceView(this);
		// Kept at 1x1 and added before mSurf, so the preview sits beneath the rendering surface in
		// the FrameLayout.
		mCameraPreview.setLayoutParams(new ViewGroup.LayoutParams(1,1));
		mLayout.addView(mCameraPreview);
  
		if(mSurf == null) {
			mSurf = new MySurface(this, mCameraPreview);
		}
 
		mLayout.addView(mSurf);
 
		setContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		onCreateComplete();		
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void closePackage() {
		nativeClearResources();
	}
	
	/**
	 * Dispatches on type: 1 and 4 open the URL with an ACTION_VIEW intent, and 2 plays it as
	 * video. Type 3 closes the package and finishes the activity, but only when the URL starts
	 * with closepackage. Any other type is ignored.
	 */
	public void launchUrl(int type, String url) {
		switch(type) {
		case 1: {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} break;
		case 2: { launchVideo(url); } break;
		case 3: {
			if(url.startsWith("closepackage")) {
				closePackage();
				finish();
			}
		} break;
		case 4: {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} break;
		}
	}

	public void saveGif(String filepath, int w, int h, int totalFrames, int[] frameTimes, String subject, String message, boolean socialEnabled) {
		Intent shareIntent = new Intent(this, GifShareActivity.class);
		shareIntent.putExtra(GifShareActivity.EXTRA_GIF_DATA, filepath);
		shareIntent.putExtra(GifShareActivity.EXTRA_WIDTH, w);
		shareIntent.putExtra(GifShareActivity.EXTRA_HEIGHT, h);
		shareIntent.putExtra(GifShareActivity.EXTRA_TOTAL_FRAMES, totalFrames);
		shareIntent.putExtra(GifShareActivity.EXTRA_FRAME_TIMES, frameTimes);
		shareIntent.putExtra(GifShareActivity.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(GifShareActivity.EXTRA_MESSAGE, message);
		shareIntent.putExtra(GifShareActivity.EXTRA_SOCIALENABLED, socialEnabled);
		startActivity(shareIntent);
	}
	
	/**
	 * Takes row-major data with 4 bytes per pixel and w pixels per row, so it must hold at least
	 * w*h*4 bytes. Bytes 0 to 2 become red, green and blue, the fourth byte is ignored and alpha
	 * is forced to 255. The bitmap is rotated by orientation, written as a quality-80 JPEG and
	 * opened in SnapshotShareActivity.
	 */
	public void saveSnapshot(byte[] data, int w, int h, int orientation, String subject, String message, boolean socialEnabled) {
		int[] dest = new int[w*h];
		Bitmap bitmap;
		
		Log.w("ASG", "Data size: "+data.length);
		
		if(orientation == 1) {
			// Rotated 90 degrees clockwise
			for(int x=0;x<w;x++) {
				for(int y=0;y<h;y++) {
					int pixelOffset = (y*w+x)*4;
					int alpha = 255;
					// Source (x, y) lands at row x, column h-1-y of an h-wide image. For w=2, h=3,
					// source (0,0) goes to index 2, the top-right corner of the 3x2 result.
					dest[x*h+h-y-1] =
						(alpha<<24) |
						(((int)data[pixelOffset]&0xff)<<16) |
						(((int)data[pixelOffset+1]&0xff)<<8) |
						((int)data[pixelOffset+2]&0xff);
				}
			}
			bitmap = Bitmap.createBitmap(dest, h, w, Bitmap.Config.ARGB_8888);
		} else if(orientation == 2) {
			// Rotated 180 degrees
			for(int x=0;x<w;x++) {
				for(int y=0;y<h;y++) {
					int pixelOffset = (y*w+x)*4;
					int alpha = 255;
					// Mirrors both axes: for w=2, h=3, source (0,0) goes to index 5, the last
					// pixel.
					dest[(h-1-y)*w+(w-1-x)] =
						(alpha<<24) |
						(((int)data[pixelOffset]&0xff)<<16) |
						(((int)data[pixelOffset+1]&0xff)<<8) |
						((int)data[pixelOffset+2]&0xff);
				}
			}
			bitmap = Bitmap.createBitmap(dest, w, h, Bitmap.Config.ARGB_8888);
		} else if(orientation == 3) {
			// Rotated 90 degrees counter-clockwise
			for(int x=0;x<w;x++) {
				for(int y=0;y<h;y++) {
					int pixelOffset = (y*w+x)*4;
					int alpha = 255;
					// Source (x, y) lands at row w-1-x, column y. For w=2, h=3, source (0,0) goes
					// to index 3, the start of the bottom row.
					dest[(w-1-x)*h+y] =
						(alpha<<24) |
						(((int)data[pixelOffset]&0xff)<<16) |
						(((int)data[pixelOffset+1]&0xff)<<8) |
						((int)data[pixelOffset+2]&0xff);
				}
			}
			bitmap = Bitmap.createBitmap(dest, h, w, Bitmap.Config.ARGB_8888);
		} else {
			// Not rotated, default
			for(int x=0;x<w;x++) {
				for(int y=0;y<h;y++) {
					int pixelOffset = (y*w+x)*4;
					int alpha = 255;
					dest[y*w+x] =
						(alpha<<24) |
						(((int)data[pixelOffset]&0xff)<<16) |
						(((int)data[pixelOffset+1]&0xff)<<8) |
						((int)data[pixelOffset+2]&0xff);
				}
			}
			bitmap = Bitmap.createBitmap(dest, w, h, Bitmap.Config.ARGB_8888);
		}
		
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyy-hhmmss-SSS");
			// The file goes directly under the external storage root, which SnapshotShareActivity
			// requires before it will show it.
			String filename = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Northwind-Snapshot-"+simpleDateFormat.format(new Date())+".jpg";
			FileOutputStream out = new FileOutputStream(filename);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
			} finally {
				// Closing in finally releases the stream even if compress throws; the share screen
				// opens only after a successful write.
				out.close();
			}
			Intent shareIntent = new Intent(this, SnapshotShareActivity.class);
			shareIntent.putExtra(SnapshotShareActivity.EXTRA_SNAPSHOT_FILENAME, filename);
			shareIntent.putExtra(SnapshotShareActivity.EXTRA_SUBJECT, subject);
			shareIntent.putExtra(SnapshotShareActivity.EXTRA_MESSAGE, message);
			shareIntent.putExtra(SnapshotShareActivity.EXTRA_SOCIALENABLED, socialEnabled);			
			startActivity(shareIntent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reverses doStartVideo. It dereferences mVideoView, so it needs a video to be showing, and it
	 * changes views, so it must run on the UI thread.
	 */
	public void endVideo() {
		mVideoView.stopPlayback();
		mLayout.removeView(mVideoView);
		mSurf.setVisibility(View.VISIBLE);
		mViewingVideo = false;
		mSurf.onResume();
		mVideoView = null;		
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean consume = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	if(mViewingVideo) {
        		// The back press is consumed, and the video is closed on the UI thread instead of
        		// leaving the activity.
        		runOnUiThread(new Runnable() {
	        		public void run() {
	        			endVideo();
	        		}
        		});
        	} else {
        		consume = super.onKeyDown(keyCode, event);
        	}
        } else {
    		consume = super.onKeyDown(keyCode, event);
        	
        }
        
        return consume;
    }
	
	@Override
	protected void onPause() {
		// During video, mSurf was already paused in doStartVideo, so it is not paused twice.
		if(!mViewingVideo) {
			mSurf.onPause();
		}
		super.onPause();
		com.talnelix.StatsManager.submitStats();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!mViewingVideo) {
			mSurf.onResume();
		}
	}
  
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("ASG", "ONNEWINTENT");
	}
	
	/**
	 * Adds a VideoView on top of mSurf; playback starts only in onPrepared. mSurf is paused before
	 * the flag is set, so from then on the lifecycle methods skip it.
	 */
	private void doStartVideo(String url) {
		mVideoView = new VideoView(this);
		mVideoView.setOnPreparedListener(this);
		mSurf.onPause();
		mViewingVideo = true;
		mLayout.addView(mVideoView);
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.setMediaController(new MediaController(this));
	}
	
  
	/**
	 * Posted to the UI thread because doStartVideo creates and adds views.
	 */
	public void launchVideo(String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				doStartVideo(url);
			}
		});
	}

	/**
	 * Runs once the media is ready: it hides mSurf, starts playback and forces the video to the
	 * full layout size.
	 */
	public void onPrepared(MediaPlayer mp) {
		runOnUiThread(new Runnable() {
			public void run() {
				mSurf.setVisibility(View.INVISIBLE);
				mVideoView.start(); 
				Log.e("ASG", "Width: "+mVideoView.getWidth()+"x"+mVideoView.getHeight());
		        mVideoView.layout(0,0,mLayout.getWidth(),mLayout.getHeight());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		nativeOnDestroy();
	}

}
