/*
 * The parsed answer for one category key: background image, refresh and notification flags, and
 * its groups, each built as a CategoryContent in server order. FACTORY lets CachingResourceManager
 * turn a fetched map into this type. The object can be written whole to the cache, because it and
 * everything it holds are Serializable.
 */
package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The content of one category: its groups of headers and its display flags.
 */
public class CategoryContentList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds no state, so one shared instance serves every load.
	 */
	public static final TransferrableObjectFactory<CategoryContentList> FACTORY = new TransferrableObjectFactory<CategoryContentList>() {
		@Override
		public CategoryContentList createObject(HashMap<String, ?> data) {
			return new CategoryContentList(data);
		}
	};

	private String categoryKey;
	private String backgroundImageSrc;
	private boolean enableRefresh;
	private boolean notification;
	/**
	 * Never null after construction: a missing Content key leaves it empty.
	 */
	private ArrayList<CategoryContent> categoryContent = new ArrayList<CategoryContent>();

	@SuppressWarnings("unchecked")
	public CategoryContentList(HashMap<String, ?> data) {
		categoryKey = Utils.getDefault((String) data.get("Key"));
		backgroundImageSrc = Utils.getDefault((String) data.get("BackgroundImageSrc"));
		enableRefresh = Boolean.parseBoolean((String) data.get("EnableRefresh"));
		notification = Boolean.parseBoolean((String) data.get("IsNotification"));
		ArrayList<HashMap<String, ?>> contentData = (ArrayList<HashMap<String, ?>>) data.get("Content");
		if (contentData != null) {
			for (HashMap<String, ?> groupData : contentData) {
				categoryContent.add(new CategoryContent(groupData));
			}
		}
	}

	public ArrayList<CategoryContent> getCategoryContent() {
		return categoryContent;
	}

	/**
	 * CachingResourceManager.merge swaps in a newer list's groups through this setter and keeps
	 * the rest of this object.
	 */
	public void setCategoryContent(ArrayList<CategoryContent> categoryContent) {
		this.categoryContent = categoryContent;
	}

	public String getCategoryKey() {
		return categoryKey;
	}

	public void setCategoryKey(String categoryKey) {
		this.categoryKey = categoryKey;
	}

	public String getBackgroundImageSrc() {
		return backgroundImageSrc;
	}

	public boolean isEnableRefresh() {
		return enableRefresh;
	}

	public boolean isNotification() {
		return notification;
	}
}
