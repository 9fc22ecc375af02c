/*
 * Adapts BaseAppActivityHelper for fragment screens. It registers itself as App.baseHelper on
 * every resume and picks the list screen by App.isTablet. It adds doAction, which routes a dfmp
 * URL to the inherited show methods or to an entry or dial screen, and a lookup of the current
 * category across all tabs.
 */
package com.talreria.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.TabConfiguration;

/**
 * The helper of a SherlockBaseAppActivity (new UI): category lists open in LoaderCursorSupport,
 * on a tablet in a tablet home's list pane beside its entry pane, and the app's own action URLs
 * (dfmp://...) are handled here.
 */
public class BaseAppActivityFragmentHelper extends BaseAppActivityHelper {

	public BaseAppActivityFragmentHelper(Activity activity) {
		super(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		App.baseHelper = this;
	}

	@Override
	protected Class<?> getListActivityClass() {
		return App.isTablet ? TabletFragmentTabsPager.class : LoaderCursorSupport.class;
	}

	/**
	 * Handles dfmp://ContentList/key, ContentGroup/key, Content/cid, Item/cid, Dial/number, Map/cid
	 * and MapList/key; false for any other URL.
	 */
	public boolean doAction(ContentHeader ch, String categoryKey, String url) {
		if (!url.toLowerCase().startsWith("dfmp:")) {
			return false;
		}
		// Without "://", indexOf gives -1 and the path starts at index 2, so a URL such as
		// dfmp:Dial/1 yields the action "mp:Dial" and falls through to false.
		String path = url.substring(url.indexOf("://") + 3);
		int slash = path.indexOf('/');
		if (slash < 0) {
			return false;
		}
		// Everything after the first slash is the argument, so it may contain further slashes.
		String arg = path.substring(slash + 1);
		switch (path.substring(0, slash)) {
		case "ContentList":
		case "ContentGroup":
			showList(null, arg);
			return true;
		case "Content":
		case "Item":
			Intent entryIntent = new Intent(activity, EntryViewFragmentActivity.class);
			entryIntent.putExtra("entryId", arg);
			activity.startActivity(entryIntent);
			return true;
		case "Dial":
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + arg)));
			return true;
		case "Map":
			showOnTheMap(null, arg);
			return true;
		case "MapList":
			showListOnTheMap(null, arg);
			return true;
		}
		return false;
	}

	/**
	 * The configuration of the category being shown (App.currentCategoryKey), or null.
	 */
	public CategoryConfiguration getCurrentCategoryConfiguration() {
		// The cast requires the helper's activity to be a SherlockBaseAppActivity; the first key
		// match, with tabs taken in order, wins.
		for (TabConfiguration tc : ((SherlockBaseAppActivity) activity).getApplicationConfiguration().getTabs()) {
			for (CategoryConfiguration cc : tc.getCategories()) {
				if (cc.getKey().equals(App.currentCategoryKey)) {
					return cc;
				}
			}
		}
		return null;
	}
}
