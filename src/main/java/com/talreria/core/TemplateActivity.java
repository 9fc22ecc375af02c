/*
 * Builds a web view screen that fetches one content item by the id in the "postcardId" extra. When
 * the resource manager delivers it on the main thread, the screen shows the item's header title
 * and its detail HTML.
 */
package com.talreria.core;

import android.os.Bundle;
import android.webkit.WebView;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.ContentItem;
import com.talreria.core.resources.XmlResourceLoadedCallback;

/**
 * Virtual postcard: the title and HTML of the content item "postcardId".
 */
public class TemplateActivity extends SherlockBaseAppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_web_view);
		final WebView webView = (WebView) findViewById(R.id.contentWebView);
		// Scripts in the item's HTML run only because JavaScript is switched on here.
		webView.getSettings().setJavaScriptEnabled(true);
		// A failed load delivers null and leaves the page empty.
		BaseAppHelper.getResourceManager().getContentItem(getSessionId(), getIntent().getStringExtra("postcardId"),
				new XmlResourceLoadedCallback<ContentItem>() {
					@Override
					public void xmlResourceLoaded(ContentItem item) {
						if (item != null) {
							setTitle(item.getContentHeader().getTitle());
							// With a null base URL the page loads as about:blank, so relative
							// links and images in the detail HTML have nothing to resolve against.
							webView.loadDataWithBaseURL(null, item.getContentDetail(), "text/html", "UTF-8", null);
						}
					}
				});
	}

	/**
	 * Left empty: the title and the page come from the content item, not from the configuration.
	 */
	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) throws Exception {
	}
}
