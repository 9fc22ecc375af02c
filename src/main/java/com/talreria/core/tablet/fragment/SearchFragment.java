package com.talreria.core.tablet.fragment;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The tablet's search pane, looked up by the tag "SEARCH_FRAGMENT" and hidden when another pane
 * is shown. It has no view of its own.
 */
public class SearchFragment extends SherlockFragment {
}
