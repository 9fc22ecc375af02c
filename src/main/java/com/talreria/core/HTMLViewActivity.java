/*
 * Shows the HTML content of a category in a WebView and lets links in the page trigger native
 * actions. On a fresh open it loads the category's content list. For each header of an HTML-like
 * type it then loads that item's HTML into the view, unless the static lastURL holds a page, which
 * is reloaded instead. Links that name qr or barcode start the scanner activity with the current
 * page URL. The static barCode and lastURL fields are read when the activity returns, and a scan
 * result is passed to the page's getBarCodeResult function.
 */
package com.talreria.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.client.android.CaptureActivity;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.ContentItem;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import org.json.JSONObject;

public class HTMLViewActivity extends SherlockBaseAppActivity {

	/**
	 * The same view as the local htmlWebview, kept for onResume and onBackPressed.
	 */
	private WebView htmlWebView;
	private static final int SCAN_QR_CODE_REQUEST = 1;
	public static String BAR_CODE_RESULT = "BarCodeResult";
	public static String LAST_URL = "LastUrl";
	/**
	 * Public and static, so it outlives this activity; it is read in onPageFinished and onResume.
	 */
	public static String barCode = null;
	public static String lastURL = null;
	/**
	 * Set per instance and false until a page has finished loading, so until then onResume leaves
	 * delivery to onPageFinished.
	 */
	private boolean pageFinished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_view);
		// The extras must contain category; the key selects the content list and is passed along
		// with dfmp links.
		final String categoryKey = getIntent().getExtras().getString("category");
		
		final WebView htmlWebview = (WebView) findViewById(R.id.htmlWebview);
		WebChromeClient chromeClient = new WebChromeClient();
		htmlWebView = htmlWebview;
		// String.valueOf turns a null default agent into the text null; a semicolon and
		// App.userAgent are then appended.
		String correctAgentString = new StringBuilder(
				String.valueOf(htmlWebview.getSettings().getUserAgentString())).append(";")
				.append(App.userAgent).toString();
		htmlWebview.getSettings().setUserAgentString(correctAgentString);
		htmlWebview.getSettings().setJavaScriptEnabled(true);
		htmlWebview.setWebChromeClient(chromeClient);
		htmlWebview.getSettings().setAllowFileAccess(true);
		htmlWebview.getSettings().setLoadsImagesAutomatically(true);

		htmlWebview.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				boolean returnVal = true;
				// Matching ignores case. A URL containing ://qr or ://barcode opens the scanner
				// and passes the page now shown, not the clicked URL. A URL starting with dfmp
				// goes to doAction with the category key. Both return true, so the WebView does
				// not navigate; other URLs get the default handling.
				if(url.toLowerCase().contains("://qr") || url.toLowerCase().contains("://barcode")){
					scanQRCode(htmlWebview.getUrl());
				} else if(url.toLowerCase().startsWith("dfmp")){
					 HTMLViewActivity.this.getBaseAppActivityHelper().doAction(null, categoryKey, url);
				}else {
					returnVal = super.shouldOverrideUrlLoading(view, url);
				}
				return returnVal;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pageFinished = true;
				// A scan result that came back while the page was (re)loading is delivered now.
				if(barCode != null){
					view.loadUrl("javascript:getBarCodeResult("+JSONObject.quote(barCode)+")");
					barCode = null;
					lastURL = null;
				}
			}
			
		});		
		// A remembered URL skips the content fetch completely.
		if(lastURL != null){
			htmlWebview.loadUrl(lastURL);
		} else{
		try {
			BaseAppHelper.getResourceManager().getCategoryContentList(
					getApplicationConfiguration(),
					getSessionId(),
					categoryKey,
					false,
					null,
					new XmlResourceLoadedCallback<CategoryContentList>() {

						@Override
						public void xmlResourceLoaded(
								CategoryContentList resource) {
							// Each matching header starts its own item load, and each load
							// replaces the page, so with several HTML headers the last one to
							// arrive is shown.
							for (CategoryContent cc : resource
									.getCategoryContent()) {
								for (ContentHeader ch : cc.getHeaders()) {
									if (ch.getContentDataType().equals("HTML")
											|| ch.getContentDataType().equals(
													"HTMLPushTags")
											|| ch.getContentDataType().equals(
													"ModalHTML")
											|| ch.getContentDataType().equals(
													"HTMLUniqueID")
											|| ch.getContentDataType().equals(
													"SSIDRequired1")) {
										String entryId = ch.getCid();
										try {
											BaseAppHelper
													.getResourceManager()
													.getContentItem(
															getSessionId(),
															entryId,
															new XmlResourceLoadedCallback<ContentItem>() {
																@Override
																public void xmlResourceLoaded(
																		ContentItem contentItem) {
																	// With a null base URL, relative links in the HTML
																	// do not resolve against any server.
																	htmlWebview
																			.loadDataWithBaseURL(
																					null,
																					contentItem
																							.getContentDetail(),
																					"text/html",
																					"UTF-8",
																					null);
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	@Override
	protected void onResume() {
		// The result is delivered once, to a loaded page (else onPageFinished delivers it), then
		// both fields are cleared so the next open fetches content again.
		if(barCode != null && pageFinished){
			// Quote the scanned value so it stays a JavaScript string literal
			htmlWebView.loadUrl("javascript:getBarCodeResult("+JSONObject.quote(barCode)+")");
			barCode = null;
			lastURL = null;
		}
		super.onResume();
	}

	private void scanQRCode(String lastUrl) {
		// The category and the page URL go as extras under category and LAST_URL.
		Intent i = new Intent(HTMLViewActivity.this, CaptureActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		i.putExtra("category", getIntent().getExtras().getString("category"));
		i.putExtra(LAST_URL, lastUrl);
		this.startActivity(i);
	}

	public void onBackPressed() {
		// Back first walks the WebView history; only at its start does a dialog ask before the
		// activity finishes.
		if (htmlWebView.canGoBack()) {
			htmlWebView.goBack();
		} else {
			AlertDialog.Builder closeWindowBuilder = new AlertDialog.Builder(
					HTMLViewActivity.this);
			closeWindowBuilder
					.setMessage(getResources().getString(R.string.alertCloseWindow))
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									HTMLViewActivity.this.finish();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			closeWindowBuilder.show();
		}
	}

	/**
	 * Empty, because the UI is built in onCreate.
	 */
	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration)
			throws Exception {
	}
}
