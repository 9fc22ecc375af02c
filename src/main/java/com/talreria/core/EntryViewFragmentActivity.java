/*
 * Shows one entry in the newer UI, in content_web_view's WebView with JavaScript enabled. onCreate
 * installs the WebViewClient before anything loads, so every navigation, including links inside
 * rendered item HTML, passes through doAction. It then loads the "url" extra or, without one,
 * fetches the content item "entryId" and renders its detail from the load callback.
 */
package com.talreria.core;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.ContentItem;
import com.talreria.core.resources.XmlResourceLoadedCallback;

/**
 * Entry page of the newer UI: the HTML of the content item "entryId", or the page at "url".
 * Links go to the helper's app actions first; the WebView loads the ones it does not handle.
 */
public class EntryViewFragmentActivity extends SherlockBaseAppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_web_view);
		final WebView webView = (WebView) findViewById(R.id.contentWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the URL reaches doAction; the first two arguments are null. Returning true
				// stops the WebView from loading the URL, and false lets it load the URL itself.
				return getBaseAppActivityHelper().doAction(null, null, url);
			}
		});
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		} else {
			// A failed load delivers null and leaves the page empty.
			BaseAppHelper.getResourceManager().getContentItem(getSessionId(), getIntent().getStringExtra("entryId"),
					new XmlResourceLoadedCallback<ContentItem>() {
						@Override
						public void xmlResourceLoaded(ContentItem item) {
							if (item != null) {
								webView.loadDataWithBaseURL(null, item.getContentDetail(), "text/html", "UTF-8", null);
							}
						}
					});
		}
	}

	/**
	 * Empty, because the page depends only on the intent extras read in onCreate.
	 */
	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) throws Exception {
	}
}
