/*
 * Shows one entry in the older UI, choosing the view from the activity's extras in onCreate. With
 * the isMap flag it shows a MapView, loads the item "entryId" from the resource manager and places
 * at most one marker from the item's header. Otherwise it inflates entry_view and either loads the
 * "url" page or loads the item and renders its detail as HTML. Both loading paths fill their view
 * later, from a load callback that captures the final view made before the request.
 */
package com.talreria.core;

import android.os.Bundle;
import android.webkit.WebView;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.ContentItem;
import com.talreria.core.resources.XmlResourceLoadedCallback;
import com.talreria.stubs.MapView;

/**
 * Older UI: one entry, the HTML of the item "entryId" or the page "url", or with "isMap" the item
 * on a map.
 */
public class EntryViewActivity extends BaseAppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String entryId = getIntent().getStringExtra("entryId");
		String url = getIntent().getStringExtra("url");

		if (getIntent().getBooleanExtra("isMap", false)) {
			final MapView mapView = new MapView(this);
			setContentView(mapView);
			BaseAppHelper.getResourceManager().getContentItem(getSessionId(), entryId, new XmlResourceLoadedCallback<ContentItem>() {
				public void xmlResourceLoaded(ContentItem item) {
					if (item != null) {
						ContentHeader ch = item.getContentHeader();
						// The map is cleared before the marker is added, so after each delivery it
						// holds at most this one marker.
						mapView.clear();
						// An item without coordinates (0/0) gets no marker.
						if (ch.getLatitude() != 0 || ch.getLongitude() != 0) {
							mapView.addMarker(ch.getLatitude(), ch.getLongitude(), ch.getTitle());
						}
					}
				}
			});
		} else {
			setContentView(R.layout.entry_view);
			final WebView webView = (WebView) findViewById(R.id.entryWebview);
			webView.getSettings().setJavaScriptEnabled(true);
			// When both extras are present, the url wins and entryId is ignored.
			if (url != null) {
				webView.loadUrl(url);
			} else {
				BaseAppHelper.getResourceManager().getContentItem(getSessionId(), entryId, new XmlResourceLoadedCallback<ContentItem>() {
					public void xmlResourceLoaded(ContentItem item) {
						if (item != null) {
							// The null base and history URLs make the WebView render the HTML
							// string itself, decoded as UTF-8.
							webView.loadDataWithBaseURL(null, item.getContentDetail(), "text/html", "UTF-8", null);
						}
					}
				});
			}
		}
	}

	/**
	 * Empty: nothing on this screen depends on the configuration, and onCreate builds the whole
	 * view.
	 */
	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) throws Exception {
	}
}
