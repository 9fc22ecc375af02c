/*
 * Feeds an ExpandableListView from a CategoryContentList: each CategoryContent becomes a group row
 * and each of its headers a child row, with colours from the ApplicationConfiguration.
 * changeCursor and setCategoryContentList swap the list and notify the view. The key remembered by
 * changeCursor keeps a repeat load for the same key from replacing what is shown, unless force is
 * set. Subclasses change how children are counted and drawn while reusing getHeaderView for each
 * cell. Views are built fresh on every call; none are reused.
 */
package com.talreria.core.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talreria.core.Utils;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;

/**
 * The groups of a category list (CategoryContent) with their headers (ContentHeader) as children,
 * each header shown as its title over its summary.
 */
public class CategoriesContentListAdapter extends BaseExpandableListAdapter {

	/**
	 * Protected so subclasses can build views and read the category's layout settings.
	 */
	protected Context context;
	protected ApplicationConfiguration ac;
	protected CategoryConfiguration config;
	private CategoryContentList categoryContentList;
	/**
	 * Key of the list now shown; it is null until the first changeCursor, so that first call
	 * always takes its list.
	 */
	private String key;
	private boolean search = false;
	/**
	 * When true, changeCursor replaces the list even for the key already shown.
	 */
	private boolean force = false;

	public CategoriesContentListAdapter(Context context, ApplicationConfiguration ac, CategoryConfiguration config) {
		this.context = context;
		this.ac = ac;
		this.config = config;
	}

	public void setSearch(boolean search) {
		this.search = search;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	/**
	 * Makes this the adapter of the given list view.
	 */
	public void resume(ExpandableListView view) {
		view.setAdapter(this);
	}

	/**
	 * Without force, a list for the key already shown does not replace it.
	 */
	public void changeCursor(CategoryContentList list, String key) {
		// The key argument must not be null. Example: while "news" is shown, a second
		// changeCursor(list, "news") without force keeps the old list, and "events" replaces it.
		if (force || !key.equals(this.key)) {
			categoryContentList = list;
			this.key = key;
		}
		// Notifies in both cases, so the list redraws even when the data was kept.
		notifyDataSetChanged();
	}

	public CategoryContentList getCategoryContentList() {
		return categoryContentList;
	}

	/**
	 * Replaces the list unconditionally and leaves the remembered key as it was.
	 */
	public void setCategoryContentList(CategoryContentList categoryContentList) {
		this.categoryContentList = categoryContentList;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// With no list there are no groups, so the view never reaches the other getters, which
		// read the list without a check.
		return categoryContentList == null ? 0 : categoryContentList.getCategoryContent().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).getHeaders().size();
	}

	@Override
	public CategoryContent getGroup(int groupPosition) {
		return categoryContentList.getCategoryContent().get(groupPosition);
	}

	@Override
	public ContentHeader getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getHeaders().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Unique only within one group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = new TextView(context);
		int padding = Utils.fromDipToPixels(context, 8);
		view.setPadding(padding, padding, padding, padding);
		view.setText(getGroup(groupPosition).getTitle());
		view.setBackgroundColor(Utils.getColorValue(ac.getTableHeaderColor()));
		view.setTextColor(Utils.getColorValue(ac.getTableHeaderTextColor()));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getHeaderView(getChild(groupPosition, childPosition));
	}

	/**
	 * The header's title over its summary. In a notification list an unviewed header's title is
	 * bold.
	 */
	protected View getHeaderView(ContentHeader header) {
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		int padding = Utils.fromDipToPixels(context, 8);
		view.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(context);
		title.setText(header.getTitle());
		title.setTextColor(Utils.getColorValue(ac.getTableTextPrimaryColor()));
		// Reads the list's notification flag, so a list must be set before any header view is
		// built.
		title.setTypeface(null, categoryContentList.isNotification() && !header.isViewed() ? Typeface.BOLD : Typeface.NORMAL);
		TextView summary = new TextView(context);
		summary.setText(header.getSummary());
		summary.setTextColor(Utils.getColorValue(ac.getTableTextSecondaryColor()));
		view.addView(title);
		view.addView(summary);
		return view;
	}
}
