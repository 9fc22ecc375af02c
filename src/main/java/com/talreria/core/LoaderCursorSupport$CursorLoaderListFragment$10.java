package com.talreria.core;

import com.talreria.core.model.CategoryContentList;
import com.talreria.core.resources.XmlResourceLoadedCallback;

class LoaderCursorSupport$CursorLoaderListFragment$10 implements XmlResourceLoadedCallback<CategoryContentList> {

	final LoaderCursorSupport.CursorLoaderListFragment outer;
	private final String categoryKey;
	LoaderCursorSupport$CursorLoaderListFragment$10( LoaderCursorSupport.CursorLoaderListFragment o, String c ){
		this.outer = o;
		this.categoryKey = c;
	}
	
		@Override
		public void xmlResourceLoaded( final CategoryContentList resource ) {
			// Results are dropped when there is no adapter, the fragment has left its activity (a
			// recreation) or the load returned null; otherwise the list update is posted to the UI thread.
			if ( outer.mCategoriesContentListAdapter != null && outer.getActivity() != null ) {
				if ( resource != null ) {
					Utils.disableThreadPolicy();
					outer.getActivity().runOnUiThread( new LoaderCursorSupport$CursorLoaderListFragment$10$1( this, resource, categoryKey ) );
				}
			}
		}
	}
