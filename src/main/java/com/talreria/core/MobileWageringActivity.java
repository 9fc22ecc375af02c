package com.talreria.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the EXTERNAL_REFERENCE extra. The screen that started it finished itself, so
 * back starts the activity named by the "ActivityName" extra.
 */
public class MobileWageringActivity extends Activity {

	public static final String EXTERNAL_REFERENCE = "externalReference";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_web_view);
		WebView webView = (WebView) findViewById(R.id.contentWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTERNAL_REFERENCE));
	}

	@Override
	public void onBackPressed() {
		try {
			startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("ActivityName"))));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		finish();
	}
}
