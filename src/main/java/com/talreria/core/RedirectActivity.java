/*
 * A pass-through activity that reads the class_name extra, points the same intent at a concrete
 * activity, starts it and finishes itself. Entry names go to the fragment entry view when the API
 * level is at least HONEYCOMB_MR2 and the createWithNewUI resource is true; otherwise they go to
 * EntryViewActivity. Any other name goes to the tab pager or to the list view under the same test.
 */
package com.talreria.core;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.talreria.core.model.ApplicationConfiguration;

public class RedirectActivity extends BaseAppActivity {
	String TAG = "RedirectActivity";
	public static String CLASS_NAME = "class_name";
	public static String LIST_VIEW_ACTIVITY = "ListViewActivity";
	public static String ENTRY_VIEW_ACTIVITY = "EntryViewActivity";
	public static String ENTRY_VIEW_FRAGMENT_ACTIVITY = "EntryViewFragmentActivity";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		
		// The extra must be present, because className is dereferenced with no null check.
		String className = i.getStringExtra(CLASS_NAME);
		// Boolean.parseBoolean returns true only for "true", ignoring case; any other resource
		// text gives false.
		boolean createWithNewUI = Boolean.parseBoolean(getString(R.string.createWithNewUI));
		
		if (className.equals(ENTRY_VIEW_ACTIVITY) || className.equals(ENTRY_VIEW_FRAGMENT_ACTIVITY)) {
			i.setClass(this, EntryViewActivity.class);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && createWithNewUI) {
					i.setClass(this, EntryViewFragmentActivity.class);
				} else {
					i.setClass(this, EntryViewActivity.class);
				}
			} catch (Exception e) {
				i.setClass(this, EntryViewActivity.class);
			}
		} else {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && createWithNewUI) {
					i.setClass(this, FragmentTabsPager.class);				
				} else {
					i.setClass(this, ListViewActivity.class);
				}
			} catch (Exception e) {
				i.setClass(this, ListViewActivity.class);
			}
		}
		// The caller's intent is reused, so all of its extras reach the target activity.
		startActivity(i);
		finish();
	}

	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) throws Exception {
	}
}
