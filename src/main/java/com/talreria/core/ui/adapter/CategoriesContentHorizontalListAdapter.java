/*
 * Changes the child rows of the expandable list so that a group has at most one child. That child
 * is a horizontal strip holding one cell per header, each built by the base class's getHeaderView.
 * A click on a cell passes that header to the listener given at construction.
 */
package com.talreria.core.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talreria.core.Utils;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.ContentHeader;

/**
 * Shows each group's headers as one horizontally scrolling strip; a click on a header goes to the
 * listener.
 */
public class CategoriesContentHorizontalListAdapter extends CategoriesContentListAdapter {

	public interface HorizontalContentHeaderClick {
		void onHorizontalContentHeaderClick(ContentHeader header);
	}

	private final HorizontalContentHeaderClick listener;

	public CategoriesContentHorizontalListAdapter(Context context, HorizontalContentHeaderClick listener, ApplicationConfiguration ac, CategoryConfiguration config) {
		super(context, ac, config);
		this.listener = listener;
	}

	/**
	 * One strip per group that has headers.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no headers shows no strip; any other group has exactly one child, whatever
		// its header count.
		return getGroup(groupPosition).getHeaders().isEmpty() ? 0 : 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored, and a new strip is built on every call.
		HorizontalScrollView strip = new HorizontalScrollView(context);
		LinearLayout row = new LinearLayout(context);
		for (final ContentHeader header : getGroup(groupPosition).getHeaders()) {
			View cell = getHeaderView(header);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onHorizontalContentHeaderClick(header);
				}
			});
			// Each cell is a fixed 150 dp wide, converted to pixels, so the strip scrolls once its
			// cells are wider than the screen.
			row.addView(cell, new LinearLayout.LayoutParams(Utils.fromDipToPixels(context, 150), LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		strip.addView(row);
		return strip;
	}
}
