/*
 * Serves as the abstract base for the app's screens, forwarding lifecycle events, clicks,
 * configuration loading, tab and category setup and list, grid and map display to one
 * BaseAppActivityHelper created lazily per activity. Subclasses supply initUI, which runs through
 * the callback that getApplicationConfiguration hands the helper once a configuration is
 * available. The class also starts other screens with explicit intents whose extras carry entry,
 * postcard or location ids, handles the back key, frees view drawables, checks for running
 * services and offers an update prompt when the configuration reports a newer app version.
 */
package com.talreria.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.TabConfiguration;
import com.velvaro.VelvaroEmbed;

import java.util.List;

public abstract class BaseAppActivity extends Activity implements View.OnClickListener {

	protected static final String TAG = "BaseAppActivity";
	/**
	 * One helper per activity, built on first use by getBaseAppActivityHelper; onActivityResult
	 * reads this field directly, so it depends on an earlier call such as onStart having created
	 * the helper.
	 */
	private BaseAppActivityHelper mBaseAppActivityHelper;

	public BaseAppActivityHelper getBaseAppActivityHelper() {
		if (mBaseAppActivityHelper == null) {
			mBaseAppActivityHelper = new BaseAppActivityHelper(this);
		}
		return mBaseAppActivityHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Subclasses build their screen here; it is invoked from the callback set up in
	 * getApplicationConfiguration(boolean), and any exception it throws is logged there rather
	 * than propagated.
	 */
	public abstract void initUI(ApplicationConfiguration applicationConfiguration) throws Exception;

	@Override
	protected void onStart() {
		super.onStart();
		getBaseAppActivityHelper().onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getBaseAppActivityHelper().onDestroy();
	}

	protected String getServiceUrl() {

		return getBaseAppActivityHelper().getServiceUrl();
	}

	public String getSessionId() {
		return getBaseAppActivityHelper().getSessionId();
	}

	public String getInstanceId() throws Exception
	{
		return getBaseAppActivityHelper().getInstanceId();	
	}

	// Load user's configuration
	protected void initBaseUI(ApplicationConfiguration applicationConfiguration) throws Exception {
		getBaseAppActivityHelper().initBaseUI(applicationConfiguration);
	}

	protected GradientDrawable getNavigationBarDrawable(ApplicationConfiguration applicationConfiguration) {
		return getBaseAppActivityHelper().getNavigationBarDrawable(applicationConfiguration);
	}

	/**
	 * The three colors are spread evenly, so the top half fades from Utils.lighter(tint) into the
	 * tint and the bottom half is solid tint; a 1-pixel black stroke outlines the rectangle.
	 */
	protected GradientDrawable getBottomNavigationBarDrawable(ApplicationConfiguration applicationConfiguration) {
		int tintColor = Utils.getColorValue(applicationConfiguration.getContentToolbarTintColor());
		int start = Utils.lighter(tintColor);
		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {start, tintColor, tintColor});
		g.setShape(GradientDrawable.RECTANGLE);
		g.setStroke(1, getResources().getColor(R.color.black));
		return g;
	}
	
	/**
	 * Same gradient as the bottom bar, but the tint is parsed together with the given opacity
	 * before the lighter start shade is derived from it.
	 */
	protected GradientDrawable getContentToolbarDrawable(ApplicationConfiguration applicationConfiguration, int opacity) {
		int tintColor = Utils.getColorValue(applicationConfiguration.getContentToolbarTintColor(), opacity);
		int start = Utils.lighter(tintColor);
		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {start, tintColor, tintColor});
		g.setShape(GradientDrawable.RECTANGLE);
		g.setStroke(1, getResources().getColor(R.color.black));
		return g;
	}
	
	protected Drawable getNavigationButtonsDrawable(ApplicationConfiguration applicationConfiguration) {
		return getBaseAppActivityHelper().getNavigationButtonsDrawable(applicationConfiguration);
	}

	protected void initTabsUI(ApplicationConfiguration applicationConfiguration) throws Exception {
		getBaseAppActivityHelper().initTabsUI(applicationConfiguration);
	}

	protected void showGrid(String tab, String cid) {
		getBaseAppActivityHelper().showGrid(tab, cid);
	}

	protected void showHorizontalList(String tab, String cid) {
		getBaseAppActivityHelper().showHorizontalList(tab, cid);
	}

	protected void showList(String tab, String cid) {
		getBaseAppActivityHelper().showList(tab, cid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getBaseAppActivityHelper().onResume();
	}

	protected void showOnTheMap(String tab, String cid) {
		getBaseAppActivityHelper().showOnTheMap(tab, cid);
	}

	protected void showListOnTheMap(String tab, String cid) {
		getBaseAppActivityHelper().showListOnTheMap(tab, cid);
	}

	protected void startLoading() {
		getBaseAppActivityHelper().startLoading();
	}

	protected void finishLoading() {
		getBaseAppActivityHelper().finishLoading();
	}

	public ApplicationConfiguration getApplicationConfiguration() {
		return getApplicationConfiguration(false);
	}

	/**
	 * The anonymous handler runs initUI with whatever configuration it is given; the method
	 * returns the helper's immediate result, which callers such as checkForNewVersion test for
	 * null.
	 */
	public ApplicationConfiguration getApplicationConfiguration(boolean forceLoad) {
		return getBaseAppActivityHelper().getApplicationConfiguration(new BaseAppHelper.ApplicationConfigurationCallbackHandler() {

			public void onResult(ApplicationConfiguration applicationConfiguration) {
				try {
					initUI(applicationConfiguration);
				} catch (Exception ex) {
					Log.e(TAG, "initUI", ex);
				}
			}
		}, forceLoad);
	}
	
	public void getApplicationConfiguration(BaseAppHelper.ApplicationConfigurationCallbackHandler handler)	{
		// When the helper already has a configuration it returns it, and the handler is then
		// called here at once; a null return means nothing is called from this method.
		ApplicationConfiguration ac = getBaseAppActivityHelper().getApplicationConfiguration(handler);
		if(ac!=null) handler.onResult(ac);	
	}
	
	// Display the categories defined within the tab
	protected void initCategoryButtons(TabConfiguration tabConfiguration, String tab) {
		// Fetches the configuration through getApplicationConfiguration(), which also hands the
		// helper the initUI callback.
		getBaseAppActivityHelper().initCategoryButtons(this.getApplicationConfiguration(), tabConfiguration, tab);
	}

	// Show the Content Detail Page for the content	
	public void showEntry(boolean isHTMLActiveLocation, String entryId) {
		// Each show method uses FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and passes the target's id
		// under a fixed extra key; here the keys are isHtmlActiveLocation and entryId.
		Intent showEntryIntent = new Intent(this, EntryViewActivity.class);
		showEntryIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		showEntryIntent.putExtra("isHtmlActiveLocation", isHTMLActiveLocation);
		showEntryIntent.putExtra("entryId", entryId);

		BaseAppActivity.this.startActivity(showEntryIntent);
	}

	public void showMapEntry(String entryId) {
		Intent showEntryIntent = new Intent(this, EntryViewActivity.class);
		showEntryIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Marks the entry view as opened from the map by setting isMap to true.
		showEntryIntent.putExtra("isMap", true);
		showEntryIntent.putExtra("entryId", entryId);

		BaseAppActivity.this.startActivity(showEntryIntent);
	}

	public void showEntry(String entryId, boolean fromTabList) {
		Intent showEntryIntent = new Intent(this, EntryViewActivity.class);
		showEntryIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Unlike the other overload, the entry id travels under the "url" key.
		showEntryIntent.putExtra("url", entryId);

		BaseAppActivity.this.startActivity(showEntryIntent);
	}

	public void showPostcard(String entryId) {
		Intent showPostcardIntent = new Intent(this, TemplateActivity.class);
		showPostcardIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		showPostcardIntent.putExtra("postcardId", entryId);

		BaseAppActivity.this.startActivity(showPostcardIntent);
	}

	public void openVideoPoker() {
		try {
			// The game screen is found by fully qualified class name at run time, so this class
			// compiles without it; when the class is absent the stack trace is printed and no
			// activity starts.
			Class<?> cVideoPoker = Class.forName("com.rnftechs.videopoker.activities.SplashScreenActivity");

			Intent videoPokerIntent = new Intent(this, cVideoPoker);
			videoPokerIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			BaseAppActivity.this.startActivity(videoPokerIntent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void openUnityGame() {
		Intent totalBlastIntent = new Intent(this, UnityGameActivity.class);
		// Uses FLAG_ACTIVITY_NEW_TASK instead of the reset-task flag used by the other launchers.
		totalBlastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		BaseAppActivity.this.startActivity(totalBlastIntent);		
	}

	private boolean detectOpenGLES20() {
		ActivityManager am =
				(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
		// so 0x20000 means 2.0: 0x30000 passes, 0x10001 (1.1) does not.
		return (info.reqGlEsVersion >= 0x20000);
	}

	public void openBlackJack() {
		try {
			Class<?> cBlackJack = Class.forName("com.rnftechs.blackjack.activities.SplashScreenActivity");

			Intent blackJackIntent = new Intent(this, cBlackJack);
			blackJackIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			BaseAppActivity.this.startActivity(blackJackIntent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void openRoulette() {

	}
	
	public void showMobileWagering(String externalLocationId) {

		Intent mobileWageringIntent = new Intent(this, MobileWageringActivity.class);

		mobileWageringIntent.putExtra(MobileWageringActivity.EXTERNAL_REFERENCE, externalLocationId);
		mobileWageringIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		mobileWageringIntent.putExtra("ActivityName", "com.talreria.core.ListViewActivity");
		BaseAppActivity.this.startActivity(mobileWageringIntent);
		// Finishing removes this screen from the back stack once the mobile wagering screen is
		// launched; showWagering below keeps it.
		BaseAppActivity.this.finish();
	}

	public void showWagering(String externalLocationId) {

		Intent wageringIntent = new Intent(this, WageringActivity.class);

		wageringIntent.putExtra(WageringActivity.EXTERNAL_REFERENCE, externalLocationId);
		wageringIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		BaseAppActivity.this.startActivity(wageringIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getBaseAppActivityHelper().onPause();
		// Any loading state is ended on pause, after the helper's own pause handling.
		finishLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: with a true "start" extra on the launching intent the
		// helper's onBackPressed handles it, otherwise the default key handling runs; other keys
		// fall through to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){

			boolean start = getIntent().getBooleanExtra("start", false);

			if (start) {
				getBaseAppActivityHelper().onBackPressed();
			} else {
				super.onKeyDown(keyCode, event);
			}
			return true;
		}
		else return super.onKeyDown(keyCode, event);
	}

	/**
	 * As the View.OnClickListener this class implements, it hands every click it receives to the
	 * helper.
	 */
	public void onClick(View v) {
		getBaseAppActivityHelper().onClick(v);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mBaseAppActivityHelper.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Walks the view tree depth-first: each background drawable gets a null callback so it no
	 * longer refers back to its view, children are processed before their parent, and then the
	 * group's children are removed.
	 */
	protected void unbindDrawables(View view) {

		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);

		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				unbindDrawables(((ViewGroup) view).getChildAt(i));

			}
			// AdapterView subclasses such as ListView throw UnsupportedOperationException from
			// removeAllViews, which sends them to the fallback below.
			try
			{
				((ViewGroup) view).removeAllViews();
			}
			catch(UnsupportedOperationException e){
				// Some view groups refuse removeAllViews; clear the first child's views instead
				for(int i=0;i<((ViewGroup) view).getChildCount();i++){
					// The loop runs once per child but always targets child 0, and any failure,
					// including a first child that is not a ViewGroup, is ignored.
					try
					{
						((ViewGroup) ((ViewGroup) view).getChildAt(0)).removeAllViews();
					}
					catch(UnsupportedOperationException ex){
						//ignore
					}
					catch(Exception exx){
						//ignore
					}
				}
			}


		}


	}
	/**
	 * Asks for all running services, with Integer.MAX_VALUE as the limit, and matches the fully
	 * qualified class name exactly; no match returns false.
	 */
	protected boolean isServiceRunning(String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
				return true;
			}
		}
		return false;
	}

	
	public void startVelvaro(ContentHeader cch) {
		
		// Nothing happens on devices that VelvaroEmbed reports as incompatible.
		if(VelvaroEmbed.isCompatible(this)) {
		    Intent i = new Intent(this, VelvaroEmbed.getZapcodeClassForIntent());
		    startActivity(i);
		}
	}

	/**
	 * Once either dialog button sets the static App.isNewVersionChecked, later calls in the same
	 * process no longer prompt.
	 */
	protected void checkForNewVersion() {
		try {
	        final ApplicationConfiguration ac = getApplicationConfiguration();
	        
			PackageInfo packageInfo;
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName (), 0);
			int versionCode = packageInfo.versionCode;

			// Prompts only when a configuration is present and its latest version exceeds the
			// installed versionCode: installed 12 with latest 14 prompts, 14 with latest 14 does
			// not.
			if(ac != null && ac.getLatestAppVersion() > versionCode && App.isNewVersionChecked == false){
				Utils.disableThreadPolicy();

				// The dialog is built and shown inside runOnUiThread, which lets callers on other
				// threads reach this point.
				runOnUiThread(new Runnable() {

					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(BaseAppActivity.this);
						// Not cancelable, so back or an outside tap cannot dismiss it; one of the
						// two buttons must be chosen.
						builder.setMessage(R.string.new_version_available).setCancelable(false)
						.setNegativeButton("Later", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								App.isNewVersionChecked = true;
								dialog.dismiss();
							}
						})
						.setPositiveButton("Update Now",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								App.isNewVersionChecked = true;

								// Opens the configuration's download URL in whatever app handles
								// ACTION_VIEW for it.
								String url = ac.getAppDownloadURL();
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivity(i);
							}
						});
						AlertDialog alert = builder.create();

						alert.show();
					}
				});
			}

		} catch (PackageManager.NameNotFoundException e) {
			// Looking up this app's own package info is the only source of NameNotFoundException
			// here, and it is only printed.
			e.printStackTrace();
		}
	}

}
