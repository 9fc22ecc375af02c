/*
 * Builds a map view sized by fragmentWidth and picks one key from its arguments or from the
 * activity's intent. The resource manager loads that key's category list, and the callback
 * replaces every marker with those of the list's headers. onCreateView also registers this
 * fragment in a static field of App. The arguments must be set, since initializeMap reads them
 * without a null check.
 */
package com.talreria.core.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.talreria.core.App;
import com.talreria.core.BaseAppHelper;
import com.talreria.core.SherlockBaseAppActivity;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.resources.XmlResourceLoadedCallback;
import com.talreria.stubs.MapView;

/**
 * The tablet's map pane. fragmentWidth, when set before the fragment is added, is the width of
 * its view (the entry pane's width). Its arguments name what it marks first (see initializeMap).
 */
public class TabletMapViewFragment extends SherlockFragment {

	public int fragmentWidth;
	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set each time the view is made, so the field points at the newest map fragment.
		App._tabletMapInstance = this;
		mapView = new MapView(getActivity());
		// A width of 0 or less means match the parent.
		mapView.setLayoutParams(new ViewGroup.LayoutParams(fragmentWidth > 0 ? fragmentWidth : ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Runs after mapView exists, because the load callback draws on it.
		initializeMap(getArguments());
		return mapView;
	}

	/**
	 * Marks one item ("category", a cid: the server answers a one-header list for it) or every
	 * header of a category ("map_list_category", else the activity's "tag"). Headers without
	 * coordinates get no marker.
	 */
	public void initializeMap(Bundle b) {
		// Precedence is category, then map_list_category, then the intent's tag; when category is
		// "c7", map_list_category is ignored.
		String key = b.getString("category") != null ? b.getString("category") : b.getString("map_list_category");
		// A Map tab's list fragment names neither: the map marks the category the tablet home shows.
		if (key == null) {
			key = getActivity().getIntent().getStringExtra("tag");
		}
		SherlockBaseAppActivity activity = (SherlockBaseAppActivity) getActivity();
		BaseAppHelper.getResourceManager().getCategoryContentList(activity.getApplicationConfiguration(), activity.getSessionId(), key, false, null,
				new XmlResourceLoadedCallback<CategoryContentList>() {
					@Override
					public void xmlResourceLoaded(CategoryContentList resource) {
						if (resource == null) {
							return;
						}
						// Clearing first keeps markers from an earlier load from piling up; a null
						// result returns above and keeps the old ones.
						mapView.clear();
						for (CategoryContent cc : resource.getCategoryContent()) {
							for (ContentHeader h : cc.getHeaders()) {
								if (h.getLatitude() != 0 || h.getLongitude() != 0) {
									mapView.addMarker(h.getLatitude(), h.getLongitude(), h.getTitle());
								}
							}
						}
					}
				});
	}
}
