package com.talreria.core;

import android.view.View;
import android.widget.ExpandableListView;

class LoaderCursorSupport$CursorLoaderListFragment$10$1$1 implements ExpandableListView.OnGroupClickListener {

	final LoaderCursorSupport$CursorLoaderListFragment$10$1 outer;
	LoaderCursorSupport$CursorLoaderListFragment$10$1$1( LoaderCursorSupport$CursorLoaderListFragment$10$1 o ){
		this.outer = o;
	}
	/**
	 * Returning true consumes every group click, so tapping a group header never collapses or
	 * expands it.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			long id) {
		return true;
	}
	
}
