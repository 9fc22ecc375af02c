/*
 * Abstract base for action-bar fragment activities. Most of its methods forward to a
 * BaseAppActivityFragmentHelper that is created on first use, and each lifecycle callback is
 * passed on to that helper. Subclasses supply initUI. It runs at once when the application
 * configuration is already loaded, or later through the callback that getApplicationConfiguration
 * registers. The class also starts other screens through intents, builds gradient drawables from
 * configured colours and shows HTML category content in a WebView. It also offers a one-time
 * dialog when a newer app version exists and a Wi-Fi SSID scan.
 */
package com.talreria.core;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.ContentItem;
import com.talreria.core.model.TabConfiguration;
import com.talreria.core.resources.XmlResourceLoadedCallback;
import com.velvaro.VelvaroEmbed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SherlockBaseAppActivity extends SherlockFragmentActivity implements View.OnClickListener {
	protected final static String TAG = "SherlockBaseAppActivity";
	
	/**
	 * wifi, size and results are state for startScan and are overwritten on each call.
	 */
	WifiManager wifi;
	int size = 0;
	List<ScanResult> results;
	/**
	 * Reset by each loadHTMLPage call and set by the first content item that arrives, so only that
	 * item's HTML is loaded into the WebView.
	 */
	private boolean ignoreSecondCall = false;
	ArrayList<String> ssidList = new ArrayList<String>();
	String ITEM_KEY = "key";
	/**
	 * The last entry id passed to showEntry(boolean, String).
	 */
	String previousCid = "";
	private BaseAppActivityFragmentHelper mBaseAppActivityHelper;
	
	/**
	 * Created lazily, so any delegating method works whatever the order of the lifecycle calls.
	 */
	public BaseAppActivityFragmentHelper getBaseAppActivityHelper() {
		if (mBaseAppActivityHelper == null) {
			mBaseAppActivityHelper = new BaseAppActivityFragmentHelper(this);
		}
		return mBaseAppActivityHelper;			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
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
	
	public String getInstanceId() throws Exception {
		return getBaseAppActivityHelper().getInstanceId();
	}
	
	protected void initBaseUI(ApplicationConfiguration applicationConfiguration) throws Exception {
		getBaseAppActivityHelper().initBaseUI(applicationConfiguration);			
	}
	
	abstract public void initUI(ApplicationConfiguration applicationConfiguration) throws Exception;

	/**
	 * Runs initUI at once when the configuration is loaded; one still loading reaches initUI
	 * through the load callback.
	 */
	protected void initUIWhenLoaded() {
		try {
			ApplicationConfiguration ac = getApplicationConfiguration();
			if (ac != null) {
				initUI(ac);
			}
		} catch (Exception e) {
			Log.e(TAG, "initUI", e);
		}
	}
	
	/**
	 * One action bar tab per configured tab (its tag the TabConfiguration), none selected, and the
	 * new version check; false when the tabs were built already (a configuration delivered again).
	 */
	protected boolean addTabs(ApplicationConfiguration ac, ActionBar.TabListener listener) {
		ActionBar actionBar = getSupportActionBar();
		// Tabs already present mean this configuration was delivered before. Returning early also
		// keeps the version check below to the first build.
		if (actionBar.getTabCount() > 0) {
			return false;
		}
		checkForNewVersion();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (TabConfiguration tc : ac.getTabs()) {
			// The false argument adds each tab without selecting it.
			actionBar.addTab(actionBar.newTab().setText(tc.getTitle()).setTag(tc).setTabListener(listener), false);
		}
		return true;
	}

	public GradientDrawable getNavigationBarDrawable(ApplicationConfiguration applicationConfiguration) {
		return getBaseAppActivityHelper().getNavigationBarDrawable(applicationConfiguration);			
	}
	
	public GradientDrawable getBottomNavigationBarDrawable(ApplicationConfiguration applicationConfiguration) {
		// color2 is a lighter shade of the toolbar tint. The stops color2, color1, color1 run top
		// to bottom, so the light shade fades into the base colour over the top third. A 1-pixel
		// black stroke edges the rectangle.
		int color1 = Utils.getColorValue(applicationConfiguration.getContentToolbarTintColor());		
		int color2 = Utils.lighter(color1);
		GradientDrawable navBarGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color2, color1, color1 });
		navBarGradient.setShape(GradientDrawable.RECTANGLE);
		navBarGradient.setStroke(1, getResources().getColor(R.color.black));
		return navBarGradient;
	}

	public GradientDrawable getContentToolbarDrawable(ApplicationConfiguration applicationConfiguration, int opacity) {
		// Same gradient as the bottom bar, but the opacity is applied to the tint before the
		// lighter shade is derived, so both stops share it.
		int color1 = Utils.getColorValue(applicationConfiguration.getContentToolbarTintColor(), opacity);		
		int color2 = Utils.lighter(color1);
		GradientDrawable navBarGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color2, color1, color1 });
		navBarGradient.setShape(GradientDrawable.RECTANGLE);
		navBarGradient.setStroke(1, getResources().getColor(R.color.black));
		return navBarGradient;
	}

	protected Drawable getNavigationButtonsDrawable(ApplicationConfiguration applicationConfiguration) {
		return getBaseAppActivityHelper().getNavigationButtonsDrawable(applicationConfiguration);			
	}
	
	public void showGrid(String tab, String key) {
		getBaseAppActivityHelper().showGrid(tab, key);
	}

	public void showHorizontalList(String tab, String key) {
		getBaseAppActivityHelper().showHorizontalList(tab, key);
	}

	protected void showList(String tab, String key) {
		getBaseAppActivityHelper().showList(tab, key);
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
	
	public void startLoading() {
		getBaseAppActivityHelper().startLoading();
	}
	
	public void finishLoading() {
		getBaseAppActivityHelper().finishLoading();
	}
	
	public ApplicationConfiguration getApplicationConfiguration() {
		return getApplicationConfiguration(false);
	}
	
	public ApplicationConfiguration getApplicationConfiguration(boolean forceLoad) {
		// Every call, including the one in initUIWhenLoaded and in checkForNewVersion, hands the
		// helper a callback that runs initUI. A subclass's initUI may therefore run more than
		// once, and addTabs returning false is how repeat runs are detected.
		return getBaseAppActivityHelper().getApplicationConfiguration(new BaseAppHelper.ApplicationConfigurationCallbackHandler() {
			@Override
			public void onResult(ApplicationConfiguration applicationConfiguration) {
				try {
					initUI(applicationConfiguration);
				} catch (Exception e) {
					Log.e(TAG, "initUI", e);
				}
			}
		}, forceLoad);
	}
	
	public void getApplicationConfiguration(BaseAppHelper.ApplicationConfigurationCallbackHandler callback) {
		// When the helper returns a configuration now, the callback runs right here. Otherwise it
		// runs only if the helper invokes it after loading.
		ApplicationConfiguration ac = getBaseAppActivityHelper().getApplicationConfiguration(callback);
		if (ac != null) {
			callback.onResult(ac);
		}
	}

	protected void initCategoryButtons(TabConfiguration tabConfiguration, String categoryKey) {
		getBaseAppActivityHelper().initCategoryButtons(getApplicationConfiguration(), tabConfiguration, categoryKey);
	}

	public void showEntry(boolean isHtmlActiveLocation, String cid) {
		Intent showEntryIntent = new Intent(this, EntryViewFragmentActivity.class);
		showEntryIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The entry screen reads "isHtmlActiveLocation" and "entryId". previousCid keeps the id
		// after the activity starts.
		showEntryIntent.putExtra("isHtmlActiveLocation", isHtmlActiveLocation);
    	showEntryIntent.putExtra("entryId", cid);
    	previousCid = cid;
		startActivity(showEntryIntent);		
	}
	
	public void showEntry(String url, boolean isURL) {
		// Only a "url" extra is sent. The entry screen gets no entryId on this path.
		Intent showEntryIntent = new Intent(this, EntryViewFragmentActivity.class);
		showEntryIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	showEntryIntent.putExtra("url", url);
		startActivity(showEntryIntent);				
	}

	public void showPostcard(String cid) {
		Intent showPostcardIntent = new Intent(this, TemplateActivity.class);
		showPostcardIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		showPostcardIntent.putExtra("postcardId", cid);
		startActivity(showPostcardIntent);
	}

	public void openUnityGame() {
		Intent intent = new Intent(this, UnityGameActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits and the minor in its lower
		// 16, so 0x20000 is OpenGL ES 2.0.
		return (info.reqGlEsVersion >= 0x20000);
	}
	
	public void openRoulette() {
	}

	public void openVideoPoker() {
		try {
			@SuppressWarnings("rawtypes")
			Class cVideoPoker = Class.forName("com.rnftechs.videopoker.activities.SplashScreenActivity");
			Intent videoPokerIntent = new Intent(this, cVideoPoker);
			videoPokerIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(videoPokerIntent);	
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}	
	}

	public void openBlackJack() {
		try {
			@SuppressWarnings("rawtypes")
			Class cBlackJack = Class.forName("com.rnftechs.blackjack.activities.SplashScreenActivity");
			Intent blackJackIntent = new Intent(this, cBlackJack);
			blackJackIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(blackJackIntent);	
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}	
	}
	
	public void showMobileWagering(String externalReference) {
		Intent mobileWageringIntent = new Intent(this, MobileWageringActivity.class);
		mobileWageringIntent.putExtra(MobileWageringActivity.EXTERNAL_REFERENCE, externalReference);
		mobileWageringIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		// Sends the pager class name that matches the device type as ActivityName. This activity
		// then finishes, which takes it off the back stack.
		if (App.isTablet == true) {
			mobileWageringIntent.putExtra("ActivityName", "com.talreria.core.TabletFragmentTabsPager");
		} else {
			mobileWageringIntent.putExtra("ActivityName", "com.talreria.core.FragmentTabsPager");
		}
		
		startActivity(mobileWageringIntent);
		finish();
	}

	public void showWagering(String externalReference) {
		Intent wageringIntent = new Intent(this, WageringActivity.class);
		wageringIntent.putExtra(WageringActivity.EXTERNAL_REFERENCE, externalReference);
		wageringIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(wageringIntent);
	}

    /**
     * WifiManager.startScan is asynchronous, so the list comes from the latest scan's results.
     * Entries are read from index size-1 down to 0, giving reverse order, and size ends at
     * -1. Any exception returns whatever was collected so far.
     */
    public ArrayList<String> startScan() {
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifi.startScan();
        results = wifi.getScanResults();
        size = results.size();
        // A new local list, so the ssidList field is never filled here.
        ArrayList<String> ssidList = new ArrayList<String>();

        // The count shown is the number of results before the loop below counts size down.
        Toast.makeText(this, "Scanning...." + size, Toast.LENGTH_SHORT).show();
        try {
            size = size - 1;
            while (size >= 0) {
                // With 3 results, size goes from 2 down to 0, adding results 2, 1 and 0, and the
                // loop ends with size at -1.
                ssidList.add(results.get(size).SSID);

                size--;
            }
        } catch (Exception e) {
        }
        return ssidList;

    }

    @Override
    protected void onPause() {
		super.onPause();
		getBaseAppActivityHelper().onPause();		
        // Loading state is ended each time the activity pauses, after the helper has handled the
        // pause.
        finishLoading();
    }
    
    @Override
	public void onClick(View v) {
		getBaseAppActivityHelper().onClick(v);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		mBaseAppActivityHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Works depth first. Clearing each background's callback lets the drawable drop its reference
     * to the view before the children are removed.
     */
    protected void unbindDrawables(View view) {
        if (view.getBackground() != null) {
        	view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            	unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
            	((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException unsupported) {
            	for (int i=0; i<((ViewGroup) view).getChildCount(); i++) {
            		try {
						((ViewGroup)((ViewGroup) view).getChildAt(i)).removeAllViews();
					} catch (UnsupportedOperationException e) {
						
					} catch (Exception e) {
						
					}
            	}            	                
            }
        }
    }
    
    protected boolean isServiceRunning(String serviceClass) {
    	ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	// Integer.MAX_VALUE asks for every running service. The match is on the fully qualified
    	// class name, so callers must pass that form, as Class.getName gives it.
    	List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(Integer.MAX_VALUE);

    	for (ActivityManager.RunningServiceInfo service : servicesList) {
    		if (serviceClass.equals(service.service.getClassName())) {
    			return true;
	    	}
    	}
    	return false;
    }
    
	public void startVelvaro(ContentHeader cch) {
	    // Nothing starts when the device fails the compatibility check, and the header argument is
	    // not read.
	    if (VelvaroEmbed.isCompatible(this)) {
	    	Intent i = new Intent(this, VelvaroEmbed.getZapcodeClassForIntent());
	    	startActivity(i);
	    }
	}
    
    
    public void loadHTMLPage(final String categoryKey,ViewGroup parent, Context context) {
    	// Reset on each load so the first HTML item of this category can claim the new view.
    	ignoreSecondCall = false;
    	final WebView htmlWebview = new WebView(context);
        parent.addView(htmlWebview);
        // The app agent is appended to the WebView's default user agent after a semicolon.
        String correctAgentString=htmlWebview.getSettings().getUserAgentString()+";"+App.userAgent;
        htmlWebview.getSettings().setUserAgentString(correctAgentString);
        htmlWebview.getSettings().setJavaScriptEnabled(true);
        htmlWebview.setWebChromeClient(new WebChromeClient()
        {
        	
        });
        htmlWebview.getSettings().setAllowFileAccess(true);
        htmlWebview.getSettings().setLoadsImagesAutomatically(true);
        htmlWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	


			        //Let the helper handle the URL as an app action first
			    	boolean actionHandled = getBaseAppActivityHelper().doAction(null, categoryKey, url);


			        if (!actionHandled) {	
			            if(url.toLowerCase().contains("//redirect/")){
			            	// The offsets skip the marker itself: "//redirect/" is 11 characters
			            	// long and "//inbrowserurlredirect/" is 23. The target is whatever
			            	// follows the last match, found in the lower-cased URL. Both markers
			            	// load that target in this WebView with language and agent headers.
			            	String s= url.substring(url.toLowerCase().lastIndexOf("//redirect/")+11);
			            	// Only http and https targets are loaded. Any other target is dropped,
			            	// since the method still returns true.
			            	if (isWebUrl(s)) {
			            		Map<String, String> headers=new HashMap <String,String>();
			            		headers.put("Accept-Language", Locale.getDefault().getLanguage());
			            		headers.put("x-bally-useragent", App.userAgent);
			            		view.loadUrl(s, headers);
			            	}
			            }			    		
			            else if(url.toLowerCase().contains("//inbrowserurlredirect/")) {
			            	String s= url.substring(url.toLowerCase().lastIndexOf("//inbrowserurlredirect/")+23);
			            	if (isWebUrl(s)) {
			            		Map<String, String> headers=new HashMap <String,String>();
			            		headers.put("Accept-Language", Locale.getDefault().getLanguage());
			            		headers.put("x-bally-useragent", App.userAgent);
			            		view.loadUrl(s, headers);
			            	}
			            }
						else {
			            	Uri uri = Uri.parse(url);
			            	// vnd.youtube links go to an ACTION_VIEW intent. Every other URL
			            	// returns false, so the WebView loads it itself.
			            	if(url.contains("vnd.youtube")){
			            		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			            		startActivity(intent);	
			            	}else{
			            		return false;	
			            	}
		            	}	             
   			        }

		    	
				return true;
		    }
		});
	
	try {
		// The category list is fetched, then its headers are walked on the UI thread. Each header
		// of an HTML-like data type starts its own content item request, and ignoreSecondCall lets
		// only the first one to arrive fill the WebView.
		BaseAppHelper.getResourceManager().getCategoryContentList(getApplicationConfiguration(), getSessionId(), categoryKey, false, null, new XmlResourceLoadedCallback<CategoryContentList>() {
	
			@Override
			public void xmlResourceLoaded(final CategoryContentList resource) {
				
				runOnUiThread(new Runnable() {
					public void run() {
						
						for (CategoryContent cc : resource.getCategoryContent()) {
							for (ContentHeader ch : cc.getHeaders()) {
								if (ch.getContentDataType().equals("HTML")||ch.getContentDataType().equals("HTMLPushTags")||ch.getContentDataType().equals("ModalHTML")||ch.getContentDataType().equals("HTMLUniqueID")||ch.getContentDataType().equals("SSIDRequired1")) {
									final String entryId = ch.getCid();
		
									try {
										BaseAppHelper.getResourceManager().getContentItem(getSessionId(), entryId, new XmlResourceLoadedCallback<ContentItem>() {
											@Override
											public void xmlResourceLoaded(final ContentItem resource) {
												if (!ignoreSecondCall) {
													ignoreSecondCall = true;
													runOnUiThread(new Runnable() {
														public void run() {
															// With a null base URL the page loads against
															// about:blank. The content detail is rendered as
															// UTF-8 HTML.
															htmlWebview.loadDataWithBaseURL(null, resource.getContentDetail(), "text/html", "UTF-8", null);	
														}
													});
		
												}
											}
										});

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});
			}
		});
	} catch (Exception e) {
		e.printStackTrace();
	}
   }
    

    
    /**
     * Trims the string, parses it and compares the scheme without regard to case. A null string is
     * false, a string that starts with " HTTPS:" is true, and one that starts with "javascript:"
     * is false.
     */
    private static boolean isWebUrl(String url) {
    	if (url == null) {
    		return false;
    	}
    	String scheme = Uri.parse(url.trim()).getScheme();
    	return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    protected void checkForNewVersion()
    {
    	try {
			final ApplicationConfiguration ac = getApplicationConfiguration();
    		// The installed versionCode comes from the package manager and is compared with the
    		// latest version number in the configuration. App.isNewVersionChecked is set by either
    		// button, so later calls show no dialog while it stays set.
    		int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    		
    		if(ac != null && ac.getLatestAppVersion()>versionCode && !App.isNewVersionChecked) {
    			Utils.disableThreadPolicy();

    			// Posted to the UI thread, so the check can also be made from a configuration
    			// callback that runs off that thread.
    			runOnUiThread(new Runnable() {
    			    public void run() {
    	    			AlertDialog.Builder builder = new AlertDialog.Builder(SherlockBaseAppActivity.this);
    	    			// Not cancelable, so the back key cannot dismiss it and the user must pick
    	    			// a button.
    	    			builder.setMessage(R.string.new_version_available).setCancelable(false).setNegativeButton("Later", new DialogInterface.OnClickListener() {
    	    				public void onClick(DialogInterface dialog, int id) {
    	    					App.isNewVersionChecked = true;
    	    					dialog.dismiss();
    	    				}
    	    			})
    	    			.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
    	    				public void onClick(DialogInterface dialog, int id) {
    	    					App.isNewVersionChecked = true;
    	    					
    	    					//Initiate download
    	    				    String url = ac.getAppDownloadURL();
    	    				    // Opens the download URL from the configuration with an
    	    				    // ACTION_VIEW intent.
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
			e.printStackTrace();
		}
    }
}
