/*
 * Receives a loaded category content list for one LoaderCursorSupport list fragment and hands it,
 * with the category key, to a ShowCategoryListTask on that fragment's UI thread. The method itself
 * runs on whatever thread the loader calls back on and does no view work; the posted task does
 * that work.
 */
package com.talreria.core;

import com.talreria.core.model.CategoryContentList;
import com.talreria.core.resources.XmlResourceLoadedCallback;

class CategoryListLoadedCallback implements XmlResourceLoadedCallback<CategoryContentList> {

	final LoaderCursorSupport.CursorLoaderListFragment fragment;
	private final String categoryKey;
	CategoryListLoadedCallback( LoaderCursorSupport.CursorLoaderListFragment fragment, String categoryKey ){
		this.fragment = fragment;
		this.categoryKey = categoryKey;
	}
	
		@Override
		public void xmlResourceLoaded( final CategoryContentList resource ) {
			// Results are dropped when there is no adapter, the fragment has left its activity (a
			// recreation) or the load returned null; otherwise the list update is posted to the UI thread.
			if ( fragment.mCategoriesContentListAdapter != null && fragment.getActivity() != null ) {
				if ( resource != null ) {
					Utils.disableThreadPolicy();
					fragment.getActivity().runOnUiThread( new ShowCategoryListTask( this, resource, categoryKey ) );
				}
			}
		}
	}
