/*
 * Base screen for saving or sharing a captured image. onCreate inflates a layout and finds its
 * views by resource name at run time. It reads the subject, the message and the social flag from
 * the intent, and routes the save and share buttons to subclass hooks. Subclasses drive the
 * progress and saved indicators through showPleaseWait and showSaved, and cleanup runs when the
 * user backs out.
 */
package com.talnelix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public abstract class ShareActivity extends Activity implements View.OnClickListener {
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_SUBJECT = "subject";
	public static final String EXTRA_SOCIALENABLED = "socialenabled";

	/**
	 * Resource ids are resolved by name in onCreate, and onClick compares the clicked view against
	 * the save and share ids.
	 */
	private int mShareChildViewId;
	private int mSaveButtonId;
	private int mShareButtonId;
	private int mSavedImageViewId;
	private int mPleaseWaitId;
	private int mProgressCircleId;
	private int mProgressBarHolderId;
	private int mProgressBarId;

	protected String mSubject = "";
	protected String mMessage = "";
	
	protected boolean mSocialEnabled = true;
	protected RelativeLayout mShareChildView = null;

	private ImageButton mSaveButton = null;
	private ImageButton mShareButton = null;
	private ImageView mSavedImageView = null;
	private View mPleaseWait = null;
	private View mProgressCircle = null;
	private View mProgressBarHolder = null;
	protected ProgressBar mProgressBar = null;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final String packageName = getPackageName();
        final Resources res = getResources();
        
        // The app's resources must define the ersnapshot layout and every er* id below;
        // getIdentifier resolves a missing name to 0.
        setContentView(res.getIdentifier("ersnapshot", "layout", packageName));
        mShareChildViewId = res.getIdentifier("erShareChildView", "id", packageName);
        mSaveButtonId = res.getIdentifier("erSaveButton", "id", packageName);
        mShareButtonId = res.getIdentifier("erShareButton", "id", packageName);
        mSavedImageViewId = res.getIdentifier("erSavedImageView", "id", packageName);
        mPleaseWaitId = res.getIdentifier("erSharePleaseWait", "id", packageName);
        mProgressCircleId = res.getIdentifier("erShareProgressCircle", "id", packageName);
        mProgressBarHolderId = res.getIdentifier("erShareProgressBarHolder", "id", packageName);
        mProgressBarId = res.getIdentifier("erShareProgressBar", "id", packageName);
        
        mShareChildView = (RelativeLayout)findViewById(mShareChildViewId);
        mSaveButton = (ImageButton)findViewById(mSaveButtonId);
        mShareButton = (ImageButton)findViewById(mShareButtonId);
        mSavedImageView = (ImageView)findViewById(mSavedImageViewId);
        mPleaseWait = findViewById(mPleaseWaitId);
        mProgressCircle = findViewById(mProgressCircleId);
        mProgressBarHolder = findViewById(mProgressBarHolderId);
        mProgressBar = (ProgressBar)findViewById(mProgressBarId);
        
        mSaveButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        
        Intent i = getIntent();
        if(i != null) {
        	// getStringExtra returns null for an absent extra, so a missing subject or message
        	// replaces the empty default with null. The social flag defaults to true.
        	mSubject = i.getStringExtra(EXTRA_SUBJECT);
        	mMessage = i.getStringExtra(EXTRA_MESSAGE);
        	mSocialEnabled = i.getBooleanExtra(EXTRA_SOCIALENABLED, true);
        }
        
        if(!mSocialEnabled) {
        	// INVISIBLE rather than GONE, so the button keeps its space in the layout.
        	mShareButton.setVisibility(View.INVISIBLE);
        }
	}
	
	public abstract void startSave();
	public abstract void startShare();
	public abstract void cleanup(); // Should remove temporary files, etc

	public void onClick(View v) {
		if(v.getId() == mSaveButtonId) {
			startSave();
		} else if(v.getId() == mShareButtonId) {
			startShare();
		}
	}
	
	protected void showPleaseWait(boolean to) {
		showPleaseWait(to, true);
	}
	
	/**
	 * The circle and the bar holder are always opposite: true shows the circle and hides the bar,
	 * and false does the reverse. This holds whether or not the wait view itself is shown.
	 */
	protected void showPleaseWait(boolean to, boolean useCircleProgress) {
		mPleaseWait.setVisibility(to?View.VISIBLE:View.GONE);
		mProgressCircle.setVisibility(useCircleProgress?View.VISIBLE:View.GONE);
		mProgressBarHolder.setVisibility(useCircleProgress?View.GONE:View.VISIBLE);
	}
	
	/**
	 * The saved state replaces the save button with the saved image, so the button cannot start a
	 * second save.
	 */
	protected void showSaved(boolean to) {
		mSavedImageView.setVisibility(to?View.VISIBLE:View.GONE);
		mSaveButton.setVisibility(to?View.GONE:View.VISIBLE);
	}
	
	public void onBackPressed() {
		// cleanup runs before super, while the activity is still alive.
		cleanup();
		super.onBackPressed();
	}
	
}
