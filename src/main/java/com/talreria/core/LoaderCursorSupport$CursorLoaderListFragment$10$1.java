package com.talreria.core;

import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.util.Log;
import android.widget.ExpandableListView;

import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.CategoryContentList;

class LoaderCursorSupport$CursorLoaderListFragment$10$1 implements Runnable {
	
	final LoaderCursorSupport$CursorLoaderListFragment$10 outer;
	private final CategoryContentList resource;
	private final String categoryKey;
	LoaderCursorSupport$CursorLoaderListFragment$10$1( LoaderCursorSupport$CursorLoaderListFragment$10 o, CategoryContentList list, String c ){
		this.outer = o;
		this.resource = list;
		this.categoryKey = c;
	}
	
	/**
	 * Runs on the UI thread after the category list loads; the progress indicator is dismissed
	 * before the adapter is bound.
	 */
	@Override
	public void run() {
		try {
			Message msg = new Message();
			msg.getData().putString( "animationName", "hideProgress" );
			outer.outer.mProgressHandler.sendMessage( msg );
			outer.outer.mCategoriesContentListAdapter.setCategoryContentList( resource );
			outer.outer.setListAdapter( outer.outer.mCategoriesContentListAdapter );
			final ExpandableListView categoriesListView = outer.outer.getExpandableListView();
			CategoryConfiguration cc = App.baseHelper.getCurrentCategoryConfiguration();
			// Groups stay collapsed only when collapse display is on and there is more than one
			// group; otherwise every group is expanded.
			if ( cc != null &&
					cc.isDisplayCollapse() &&
					outer.outer.mCategoriesContentListAdapter.getGroupCount() > 1 ) {
			} else {
				for (int i = 0; i < outer.outer.mCategoriesContentListAdapter.getGroupCount(); i++) {
					categoriesListView.expandGroup(i);
				}
			}
			// A lone group gets a click listener that consumes clicks, so it stays open.
			if ( outer.outer.mCategoriesContentListAdapter.getGroupCount() == 1 ) {
				categoriesListView.setOnGroupClickListener(new LoaderCursorSupport$CursorLoaderListFragment$10$1$1( this ));
			}

			((SherlockBaseAppActivity) outer.outer.getActivity()).finishLoading();
			outer.outer.initListBackground( resource, categoriesListView );
			ColorDrawable cd = new ColorDrawable(0xFF444444);
			categoriesListView.setDividerHeight( 4 );
			categoriesListView.setDivider( cd );

			boolean isContent = outer.outer.getActivity().getIntent().getBooleanExtra( "isContent", false );
			boolean isMapList = outer.outer.getActivity().getIntent().getBooleanExtra( "isMapList", false );
			if ( outer.outer.mCategoriesContentListAdapter != null ) {
				outer.outer.startTwitterThread();
			}
			// The isContent flag is cleared before showing content, so a later read of the same
			// intent returns false and the content does not open again.
			if ( isContent ) {
				outer.outer.getActivity().getIntent().putExtra("isContent", false );
				outer.outer.showContent( categoryKey, isMapList );
			}
			outer.outer.setEmptyText("");
		} catch ( Exception e ) {
			Log.e( "SherlockBaseAppActivity", "" + e +"" );
		}
	}
}
