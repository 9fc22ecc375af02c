/*
 * Builds its view tree in code, not from a layout: a FrameLayout stacks a centered TextView under
 * an ExpandableListView. setListAdapter, getExpandableListView and setEmptyText all use the views
 * created in onCreateView, so they need that method to have run first; before it, the fields are
 * null.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A fragment holding an ExpandableListView, with a text shown in its place while the list is
 * empty. Child clicks go to onChildClick.
 */
public class ExpandableListFragment extends SherlockFragment implements ExpandableListView.OnChildClickListener {

	private ExpandableListView mList;
	private TextView mEmptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		mEmptyText = new TextView(getActivity());
		mEmptyText.setGravity(Gravity.CENTER);
		mList = new ExpandableListView(getActivity());
		mList.setOnChildClickListener(this);
		// The list then hides itself and shows mEmptyText while it has no adapter or an empty one.
		mList.setEmptyView(mEmptyText);
		root.addView(mEmptyText);
		root.addView(mList);
		return root;
	}

	public void setListAdapter(ExpandableListAdapter adapter) {
		mList.setAdapter(adapter);
	}

	public ExpandableListView getExpandableListView() {
		return mList;
	}

	public void setEmptyText(CharSequence text) {
		mEmptyText.setText(text);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Returning false tells the list the click was not handled.
		return false;
	}
}
