/*
 * Hosts and implements the map screen. The activity waits for the configuration, then puts a
 * MapFragment built from its own extras in fragment_container; FragmentTabsPager uses MapFragment
 * directly with its own arguments. The fragment loads up to two keys through the resource manager.
 * It redraws all markers each time a list arrives, from a header map that accumulates across
 * loads.
 */
package com.talreria.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.resources.XmlResourceLoadedCallback;
import com.talreria.stubs.MapView;

import java.util.LinkedHashMap;

/**
 * A map screen: one MapFragment, whose arguments are this activity's extras.
 */
public class MapViewFragmentActivity extends SherlockBaseAppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_retain_instance);
		initUIWhenLoaded();
	}

	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) throws Exception {
		MapFragment mapFragment = new MapFragment();
		// All extras pass through as arguments, so "category" and "map_list_category" reach the
		// fragment unchanged.
		mapFragment.setArguments(getIntent().getExtras());
		// replace, so a second delivery of the configuration leaves one map
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mapFragment).commit();
	}

	/**
	 * A map with one marker per header that has coordinates: the item "category" and the headers
	 * of the category "map_list_category".
	 */
	public static class MapFragment extends SherlockFragment {

		/**
		 * The callbacks read this field when a load completes, not when it starts, so markers go
		 * on the view made by the latest onCreateView.
		 */
		private MapView mapView;
		// Headers by cid, so a list delivered twice is marked once
		private final LinkedHashMap<String, ContentHeader> headers = new LinkedHashMap<String, ContentHeader>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			App._mapInstance = this;
			mapView = new MapView(getActivity());
			// The two loads may finish in either order, and each completion redraws every header
			// gathered so far.
			mark(getArguments().getString("category"));
			mark(getArguments().getString("map_list_category"));
			return mapView;
		}

		/**
		 * The server answers a content item's cid with a one-header list, so items and categories
		 * load the same way.
		 */
		private void mark(String key) {
			if (key == null) {
				return;
			}
			SherlockBaseAppActivity activity = (SherlockBaseAppActivity) getActivity();
			BaseAppHelper.getResourceManager().getCategoryContentList(activity.getApplicationConfiguration(), activity.getSessionId(), key, false, null, new XmlResourceLoadedCallback<CategoryContentList>() {
				public void xmlResourceLoaded(CategoryContentList list) {
					if (list == null) {
						return;
					}
					for (CategoryContent cc : list.getCategoryContent()) {
						for (ContentHeader ch : cc.getHeaders()) {
							// A cid already present replaces its header but keeps its first
							// position. Example: a category list and an item's one-header list
							// sharing a cid give one marker for that cid.
							headers.put(ch.getCid(), ch);
						}
					}
					// The redraw covers the whole map, so markers from the first load survive the
					// second.
					mapView.clear();
					for (ContentHeader ch : headers.values()) {
						// Items without coordinates (0/0) are skipped.
						if (ch.getLatitude() != 0 || ch.getLongitude() != 0) {
							mapView.addMarker(ch.getLatitude(), ch.getLongitude(), ch.getTitle());
						}
					}
				}
			});
		}
	}
}
