/*
 * Stacks a web view and a map view in one frame and shows one of them at a time. updateEntryView
 * fetches a content item through the resource manager; its callback either loads the item's HTML
 * or clears the map and marks the item. Link taps in the HTML go to the hosting activity's helper
 * rather than loading in place. onCreateView must have run before a load returns, since the
 * callback uses both views.
 */
package com.talreria.core.tablet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.talreria.core.BaseAppHelper;
import com.talreria.core.SherlockBaseAppActivity;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.ContentItem;
import com.talreria.core.resources.XmlResourceLoadedCallback;
import com.talreria.stubs.MapView;

/**
 * The tablet's entry pane: the HTML of one content item, or that item marked on a map.
 */
public class TabletEntryViewFragment extends SherlockFragment {

	private WebView webView;
	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The helper's result decides: true keeps the web view from loading the URL
				// itself. The hosting activity must be a SherlockBaseAppActivity.
				return ((SherlockBaseAppActivity) getActivity()).getBaseAppActivityHelper().doAction(null, null, url);
			}
		});
		mapView = new MapView(getActivity());
		// The map starts hidden, so the pane shows HTML until a map load arrives.
		mapView.setVisibility(View.GONE);
		frame.addView(webView);
		frame.addView(mapView);
		return frame;
	}

	/**
	 * Loads the item cid and shows its HTML, or with isMap its marker (none when the header has
	 * no coordinates). A failed load (null) leaves the pane as it was.
	 */
	public void updateEntryView(String cid, Activity activity, boolean b, final boolean isMap, boolean isHtmlActiveLocation) {
		BaseAppHelper.getResourceManager().getContentItem(((SherlockBaseAppActivity) activity).getSessionId(), cid,
				new XmlResourceLoadedCallback<ContentItem>() {
					@Override
					public void xmlResourceLoaded(ContentItem item) {
						if (item == null) {
							return;
						}
						webView.setVisibility(isMap ? View.GONE : View.VISIBLE);
						mapView.setVisibility(isMap ? View.VISIBLE : View.GONE);
						if (isMap) {
							ContentHeader h = item.getContentHeader();
							mapView.clear();
							// Only (0, 0) counts as no location; a header at latitude 0 and
							// longitude 12 still gets a marker.
							if (h.getLatitude() != 0 || h.getLongitude() != 0) {
								mapView.addMarker(h.getLatitude(), h.getLongitude(), h.getTitle());
							}
						} else {
							webView.loadDataWithBaseURL(null, item.getContentDetail(), "text/html", "UTF-8", null);
						}
					}
				});
	}
}
