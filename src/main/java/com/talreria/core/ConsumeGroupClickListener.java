/*
 * Group click listener for the expandable category list. It keeps the task passed to it but never
 * reads it; its only behaviour is consuming the click.
 */
package com.talreria.core;

import android.view.View;
import android.widget.ExpandableListView;

class ConsumeGroupClickListener implements ExpandableListView.OnGroupClickListener {

	final ShowCategoryListTask task;
	ConsumeGroupClickListener( ShowCategoryListTask task){
		this.task = task;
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
