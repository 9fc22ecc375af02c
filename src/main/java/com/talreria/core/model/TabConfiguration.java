/*
 * One home-screen tab read from its server map: key, title, image, colour, and the ordered list of
 * CategoryConfiguration objects built from its Categories maps. Strings default to "", and the
 * category list is never null. clearSpecificStyles blanks the image and colour afterwards.
 */
package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One tab of the home screen with its categories and its own style values.
 */
public class TabConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String title;
	private String imageSrc;
	private String color;
	private ArrayList<CategoryConfiguration> categories;

	@SuppressWarnings("unchecked")
	public TabConfiguration(HashMap<String, ?> data) {
		key = Utils.getDefault((String) data.get("Key"));
		title = Utils.getDefault((String) data.get("Title"));
		imageSrc = Utils.getDefault((String) data.get("ImageSrc"));
		color = Utils.getDefault((String) data.get("Color"));
		// The list is created before the null check, so a tab without Categories has an empty
		// list.
		categories = new ArrayList<CategoryConfiguration>();
		ArrayList<HashMap<String, ?>> categoriesData = (ArrayList<HashMap<String, ?>>) data.get("Categories");
		if (categoriesData != null) {
			for (HashMap<String, ?> categoryData : categoriesData) {
				categories.add(new CategoryConfiguration(categoryData));
			}
		}
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public String getColor() {
		return color;
	}

	public ArrayList<CategoryConfiguration> getCategories() {
		return categories;
	}

	/**
	 * Drops the tab's own style values, so the tab bar's common style applies.
	 */
	public void clearSpecificStyles() {
		// Set to empty strings, the same value a missing key gives, rather than null.
		imageSrc = "";
		color = "";
	}
}
