/*
 * Pairs one item's ContentHeader, built from the nested Header map, with its detail text, which
 * defaults to "". FACTORY is how CachingResourceManager.getContentItem turns a fetched map into
 * this type.
 */
package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One content item: its header and its detail (HTML, a file URL or a category key, by type).
 */
public class ContentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final TransferrableObjectFactory<ContentItem> FACTORY = new TransferrableObjectFactory<ContentItem>() {
		@Override
		public ContentItem createObject(HashMap<String, ?> data) {
			return new ContentItem(data);
		}
	};

	private ContentHeader contentHeader;
	private String contentDetail;

	@SuppressWarnings("unchecked")
	public ContentItem(HashMap<String, ?> data) {
		// The Header map must be present, since the ContentHeader constructor reads from it
		// directly.
		contentHeader = new ContentHeader((HashMap<String, ?>) data.get("Header"));
		contentDetail = Utils.getDefault((String) data.get("Detail"));
	}

	public ContentHeader getContentHeader() {
		return contentHeader;
	}

	public String getContentDetail() {
		return contentDetail;
	}
}
