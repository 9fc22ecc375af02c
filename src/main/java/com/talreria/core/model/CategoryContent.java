/*
 * One titled group built from its server map. Each header map becomes a ContentHeader, in order,
 * and any Tweets strings are copied into this object's own list.
 */
package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One group of a category list: a title and its content headers.
 */
public class CategoryContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String type;
	/**
	 * Both lists start empty, so a group without Headers or Tweets keys gives empty lists, never
	 * null.
	 */
	private ArrayList<ContentHeader> headers = new ArrayList<ContentHeader>();
	private ArrayList<String> tweets = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	public CategoryContent(HashMap<String, ?> data) {
		title = Utils.getDefault((String) data.get("Title"));
		type = Utils.getDefault((String) data.get("Type"));
		ArrayList<HashMap<String, ?>> headersData = (ArrayList<HashMap<String, ?>>) data.get("Headers");
		if (headersData != null) {
			for (HashMap<String, ?> headerData : headersData) {
				headers.add(new ContentHeader(headerData));
			}
		}
		ArrayList<String> tweetsData = (ArrayList<String>) data.get("Tweets");
		if (tweetsData != null) {
			tweets.addAll(tweetsData);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	/**
	 * The list itself is returned, so changes made by callers show up in this group.
	 */
	public ArrayList<ContentHeader> getHeaders() {
		return headers;
	}

	public ArrayList<String> getTweets() {
		return tweets;
	}
}
