/*
 * Keeps one Activity and fetches ids and configuration through the BaseAppHelper instance for it.
 * The init methods build tab and category buttons whose tags carry their configuration, with the
 * activity as the click listener. onClick decodes a clicked tag into a category type and one of
 * the show methods, each of which starts a screen with extras. buttonsTab links
 * initCategoryButtons to later category clicks, and the progress dialog is built once and then
 * reused.
 */
package com.talreria.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.TabConfiguration;

/**
 * The work of a BaseAppActivity: ids and configuration through BaseAppHelper, the tab and
 * category buttons, the screens a category opens and the loading indicator. One helper per
 * activity.
 */
public class BaseAppActivityHelper {

	protected static final String TAG = "BaseAppActivityHelper";

	/**
	 * Stops the list screens' twitter rotation while no screen is in the foreground.
	 */
	public static boolean haltTwitter = false;

	protected final Activity activity;
	private ProgressDialog progressDialog;
	// The tab whose categories are on the category buttons.
	private TabConfiguration buttonsTab;

	public BaseAppActivityHelper(Activity activity) {
		this.activity = activity;
		// Ids and the configuration are fetched on the UI thread.
		Utils.disableThreadPolicy();
	}

	public void onStart() {
	}

	public void onResume() {
		// The flag is static and shared by every helper, so the last call wins; Android pauses the
		// old activity before the next one resumes, which leaves the flag false while a screen is
		// showing.
		haltTwitter = false;
	}

	public void onPause() {
		haltTwitter = true;
	}

	public void onDestroy() {
	}

	/**
	 * Back on a "start" screen closes it.
	 */
	public void onBackPressed() {
		activity.finish();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public String getServiceUrl() {
		return BaseAppHelper.getInstance(activity).getServiceUrl();
	}

	public String getSessionId() {
		return BaseAppHelper.getInstance(activity).getSessionId();
	}

	public String getInstanceId() throws Exception {
		return BaseAppHelper.getInstance(activity).getInstanceId();
	}

	/**
	 * The stored configuration when there is one; otherwise null, and the handler gets the
	 * configuration when it arrives.
	 */
	public ApplicationConfiguration getApplicationConfiguration(BaseAppHelper.ApplicationConfigurationCallbackHandler handler, boolean forceLoad) {
		return BaseAppHelper.getInstance(activity).getApplicationConfiguration(handler, forceLoad);
	}

	public ApplicationConfiguration getApplicationConfiguration(BaseAppHelper.ApplicationConfigurationCallbackHandler handler) {
		return getApplicationConfiguration(handler, false);
	}

	public void initBaseUI(ApplicationConfiguration ac) {
		// The configured background colour goes on the content root, behind every view of the
		// screen.
		activity.findViewById(android.R.id.content).setBackgroundColor(Utils.getColorValue(ac.getBackgroundColor()));
	}

	/**
	 * One button per configured tab in the activity's R.id.tabs_bar; a tap shows the tab's first
	 * category.
	 */
	public void initTabsUI(ApplicationConfiguration ac) {
		LinearLayout tabsBar = (LinearLayout) activity.findViewById(R.id.tabs_bar);
		// Clearing first lets the bar be rebuilt after a configuration reload without doubling the
		// buttons.
		tabsBar.removeAllViews();
		tabsBar.setBackgroundDrawable(getNavigationBarDrawable(ac));
		for (TabConfiguration tc : ac.getTabs()) {
			// Width 0 with weight 1 gives every tab an equal share of the bar; for example, four
			// tabs each take a quarter.
			tabsBar.addView(newButton(ac, tc.getTitle(), tc), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/**
	 * One button per category of the tab in the activity's R.id.category_buttons; the button of
	 * the category named by key is selected.
	 */
	public void initCategoryButtons(ApplicationConfiguration ac, TabConfiguration tabConfiguration, String key) {
		// Kept so that onClick can pass this tab's key when one of these category buttons is
		// clicked.
		buttonsTab = tabConfiguration;
		LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.category_buttons);
		buttons.removeAllViews();
		for (CategoryConfiguration cc : tabConfiguration.getCategories()) {
			Button button = newButton(ac, cc.getTitle(), cc);
			// Only the button whose key equals key is selected; a null or unknown key leaves none
			// selected.
			button.setSelected(cc.getKey().equals(key));
			buttons.addView(button);
		}
	}

	private Button newButton(ApplicationConfiguration ac, String title, Object tag) {
		Button button = new Button(activity);
		button.setText(title);
		button.setTag(tag);
		button.setBackgroundDrawable(getNavigationButtonsDrawable(ac));
		// The cast throws ClassCastException unless the activity implements View.OnClickListener.
		button.setOnClickListener((View.OnClickListener) activity);
		return button;
	}

	public void onClick(View v) {
		// Views whose tag is neither type are ignored.
		if (v.getTag() instanceof TabConfiguration) {
			TabConfiguration tc = (TabConfiguration) v.getTag();
			// A tab needs at least one category, because get(0) throws on an empty list.
			showCategory(tc.getKey(), tc.getCategories().get(0));
		} else if (v.getTag() instanceof CategoryConfiguration) {
			showCategory(buttonsTab.getKey(), (CategoryConfiguration) v.getTag());
		}
	}

	private void showCategory(String tab, CategoryConfiguration cc) {
		String type = cc.getType();
		// Both spellings of each type are accepted, and the constant comes first so a null type
		// falls through to the plain list, as any unknown type does.
		if ("ListGrid".equals(type) || "List:Grid".equals(type)) {
			showGrid(tab, cc.getKey());
		} else if ("ListMetro".equals(type) || "List:Metro".equals(type)) {
			showHorizontalList(tab, cc.getKey());
		} else if ("Map".equals(type)) {
			showListOnTheMap(tab, cc.getKey());
		} else {
			showList(tab, cc.getKey());
		}
	}

	/**
	 * The tint fades from a lighter shade over the top half; 1 px black border.
	 */
	public GradientDrawable getNavigationBarDrawable(ApplicationConfiguration ac) {
		return gradient(ac.getNavBarTint());
	}

	public Drawable getNavigationButtonsDrawable(ApplicationConfiguration ac) {
		return gradient(ac.getCategoryButtonColor());
	}

	private GradientDrawable gradient(String tint) {
		int tintColor = Utils.getColorValue(tint);
		int lighterColor = Utils.lighter(tintColor);
		// Three stops spread evenly from top to bottom, so the lighter shade blends into the tint
		// across the top half and the bottom half is flat tint.
		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { lighterColor, tintColor, tintColor });
		g.setShape(GradientDrawable.RECTANGLE);
		// The stroke is 1 pixel wide.
		g.setStroke(1, activity.getResources().getColor(R.color.black));
		return g;
	}

	/**
	 * The screen that shows a category's list.
	 */
	protected Class<?> getListActivityClass() {
		return ListViewActivity.class;
	}

	private void startList(String tab, String key, boolean isGrid) {
		// Subclasses override getListActivityClass to change the screen that every list opens.
		Intent intent = new Intent(activity, getListActivityClass());
		intent.putExtra("tab", tab);
		intent.putExtra("category", key);
		intent.putExtra("isGrid", isGrid);
		// A tablet home shows it in its list pane in place of its first list (the orphan key).
		intent.putExtra("isOrphan", true).putExtra("orphanKey", key);
		activity.startActivity(intent);
	}

	public void showList(String tab, String key) {
		startList(tab, key, false);
	}

	public void showGrid(String tab, String key) {
		startList(tab, key, true);
	}

	public void showHorizontalList(String tab, String key) {
		// Opens the same screen with the same extras as showList.
		startList(tab, key, false);
	}

	/**
	 * The map with the one item cid.
	 */
	public void showOnTheMap(String tab, String cid) {
		Intent intent = new Intent(activity, MapViewFragmentActivity.class);
		// The single item's cid travels in the "category" extra; tab is not used.
		intent.putExtra("category", cid);
		activity.startActivity(intent);
	}

	/**
	 * The map with every item of the category key.
	 */
	public void showListOnTheMap(String tab, String key) {
		Intent intent = new Intent(activity, MapViewFragmentActivity.class);
		intent.putExtra("map_list_category", key);
		intent.putExtra("isMapList", true);
		activity.startActivity(intent);
	}

	public void startLoading() {
		// The dialog is built on first use and reused, so repeated calls show the same one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.loading));
		}
		progressDialog.show();
	}

	public void finishLoading() {
		// Does nothing if startLoading has never run.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
