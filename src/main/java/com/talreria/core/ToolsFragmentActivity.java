/*
 * Shows a plain text view with the empty-briefcase message. initUI sets the screen title from the
 * configuration's briefcase item keyed by the "toolsActionParam" extra.
 */
package com.talreria.core;

import android.os.Bundle;
import android.widget.TextView;

import com.talreria.core.model.ApplicationConfiguration;

/**
 * A briefcase screen (bookmarks, notes, documents, passkeys) for the key in "toolsActionParam":
 * the briefcase item's title, over its saved entries, of which the app keeps none.
 */
public class ToolsFragmentActivity extends SherlockBaseAppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView content = new TextView(this);
		content.setText(R.string.home_briefcase_empty);
		setContentView(content);
		initUIWhenLoaded();
	}

	@Override
	public void initUI(ApplicationConfiguration ac) throws Exception {
		// The extra is the key into the briefcase item map, and that item's title becomes the
		// screen title.
		setTitle(ac.getBriefcaseItems().get(getIntent().getStringExtra("toolsActionParam")).getTitle());
	}
}
