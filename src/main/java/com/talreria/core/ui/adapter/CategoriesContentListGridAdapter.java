/*
 * Lays headers out as grid rows: each child is one row of the config's column count, and getChild
 * gives a row's first header. getChildView builds the row from the base class's header views and
 * puts a click listener on each cell.
 */
package com.talreria.core.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.ContentHeader;

import java.util.List;

/**
 * Lays each group's headers out as rows of a grid with the category's number of columns; a click
 * on a cell goes to the listener.
 */
public class CategoriesContentListGridAdapter extends CategoriesContentListAdapter {

	public interface ContentHeaderClickListener {
		void onContentHeaderClick(ContentHeader header);
	}

	private final ContentHeaderClickListener listener;

	public CategoriesContentListGridAdapter(Context context, ContentHeaderClickListener listener, ApplicationConfiguration ac, CategoryConfiguration config) {
		super(context, ac, config);
		this.listener = listener;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int columns = config.getGridLayoutColumns();
		// Rounds up: 7 headers over 3 columns gives (7 + 2) / 3 = 3 rows, the last holding one
		// header. The column count must be above 0.
		return (getGroup(groupPosition).getHeaders().size() + columns - 1) / columns;
	}

	/**
	 * The first header of the row.
	 */
	@Override
	public ContentHeader getChild(int groupPosition, int childPosition) {
		// Maps a row to its first header's index; row 2 with 3 columns gives header index 6.
		return super.getChild(groupPosition, childPosition * config.getGridLayoutColumns());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		List<ContentHeader> headers = getGroup(groupPosition).getHeaders();
		int columns = config.getGridLayoutColumns();
		// The last row is filled up with empty cells so every cell keeps the same width.
		for (int i = childPosition * columns; i < (childPosition + 1) * columns; i++) {
			// Starts as an empty view and is replaced when a header exists for the index. Row 2 of
			// 7 headers in 3 columns covers indexes 6 to 8, giving one header and two blanks.
			View cell = new View(context);
			if (i < headers.size()) {
				final ContentHeader header = headers.get(i);
				cell = getHeaderView(header);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onContentHeaderClick(header);
					}
				});
			}
			// Width 0 with weight 1 splits the row evenly among the columns.
			row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}
}
