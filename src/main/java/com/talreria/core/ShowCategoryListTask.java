/*
 * Finishes showing a loaded category list on the UI thread for CategoryListLoadedCallback. run
 * hides the progress indicator, binds the list to the fragment's adapter, and expands or collapses
 * groups by the current category configuration. It then styles the list, starts the fragment's
 * twitter thread and, when the activity was opened for content, opens it once. All state it
 * touches belongs to the callback's fragment.
 */
package com.talreria.core;

import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.util.Log;
import android.widget.ExpandableListView;

import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.CategoryContentList;

class ShowCategoryListTask implements Runnable {
	
	final CategoryListLoadedCallback callback;
	private final CategoryContentList resource;
	private final String categoryKey;
	ShowCategoryListTask( CategoryListLoadedCallback callback, CategoryContentList resource, String categoryKey ){
		this.callback = callback;
		this.resource = resource;
		this.categoryKey = categoryKey;
	}
	
	/**
	 * Runs on the UI thread after the category list loads; the progress indicator is dismissed
	 * before the adapter is bound.
	 */
	@Override
	public void run() {
		try {
			// The fragment's handler picks its action from the "animationName" string in the
			// message's data bundle.
			Message msg = new Message();
			msg.getData().putString( "animationName", "hideProgress" );
			callback.fragment.mProgressHandler.sendMessage( msg );
			callback.fragment.mCategoriesContentListAdapter.setCategoryContentList( resource );
			callback.fragment.setListAdapter( callback.fragment.mCategoriesContentListAdapter );
			final ExpandableListView categoriesListView = callback.fragment.getExpandableListView();
			CategoryConfiguration cc = App.baseHelper.getCurrentCategoryConfiguration();
			// Groups stay collapsed only when collapse display is on and there is more than one
			// group; otherwise every group is expanded.
			if ( cc != null &&
					cc.isDisplayCollapse() &&
					callback.fragment.mCategoriesContentListAdapter.getGroupCount() > 1 ) {
			} else {
				// Example: with collapse display on and one group, that group is expanded; with
				// three groups, none is.
				for (int i = 0; i < callback.fragment.mCategoriesContentListAdapter.getGroupCount(); i++) {
					categoriesListView.expandGroup(i);
				}
			}
			// A lone group gets a click listener that consumes clicks, so it stays open.
			if ( callback.fragment.mCategoriesContentListAdapter.getGroupCount() == 1 ) {
				categoriesListView.setOnGroupClickListener(new ConsumeGroupClickListener( this ));
			}

			((SherlockBaseAppActivity) callback.fragment.getActivity()).finishLoading();
			// The list view bound above is passed in, so the background goes on that same view.
			callback.fragment.initListBackground( resource, categoriesListView );
			// An opaque dark grey divider, 4 pixels high, between rows.
			ColorDrawable cd = new ColorDrawable(0xFF444444);
			categoriesListView.setDividerHeight( 4 );
			categoriesListView.setDivider( cd );

			// Both flags are read before isContent is cleared below, so showContent still gets the
			// map-list flag.
			boolean isContent = callback.fragment.getActivity().getIntent().getBooleanExtra( "isContent", false );
			boolean isMapList = callback.fragment.getActivity().getIntent().getBooleanExtra( "isMapList", false );
			if ( callback.fragment.mCategoriesContentListAdapter != null ) {
				callback.fragment.startTwitterThread();
			}
			// The isContent flag is cleared before showing content, so a later read of the same
			// intent returns false and the content does not open again.
			if ( isContent ) {
				callback.fragment.getActivity().getIntent().putExtra("isContent", false );
				callback.fragment.showContent( categoryKey, isMapList );
			}
			// The empty-list text is cleared last, after the content is in place.
			callback.fragment.setEmptyText("");
		} catch ( Exception e ) {
			// An exception skips every step after it, and is logged under the
			// SherlockBaseAppActivity tag.
			Log.e( "SherlockBaseAppActivity", "" + e +"" );
		}
	}
}
