/*
 * Full-screen web view with JavaScript switched on, loading the URL passed in the
 * EXTERNAL_REFERENCE extra.
 */
package com.talreria.core;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the EXTERNAL_REFERENCE extra.
 */
public class WageringActivity extends Activity {

	public static final String EXTERNAL_REFERENCE = "externalReference";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_web_view);
		WebView webView = (WebView) findViewById(R.id.contentWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links followed on the page inside this web view instead of
		// handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTERNAL_REFERENCE));
	}
}
