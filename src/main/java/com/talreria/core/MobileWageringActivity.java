/*
 * Changes only the back button of the wagering screen: back starts the activity class whose fully
 * qualified name is in "ActivityName", then finishes this one.
 */
package com.talreria.core;

import android.content.Intent;

/**
 * The wagering page at the EXTERNAL_REFERENCE extra. The screen that started it finished itself,
 * so back starts the activity named by the "ActivityName" extra.
 */
public class MobileWageringActivity extends WageringActivity {

	@Override
	public void onBackPressed() {
		try {
			startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("ActivityName"))));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// finish runs even when the class is not found, so back always leaves this screen.
		finish();
	}
}
