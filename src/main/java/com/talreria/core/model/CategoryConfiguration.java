/*
 * Holds one category's settings read from its server map: key, title, display type, URL, grid
 * column count and notification options. String values default to "", and numbers are parsed only
 * when present. A flag is true only for the text "true", in any case.
 */
package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One category of a tab: its key, display type and notification settings.
 */
public class CategoryConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String title;
	private String type;
	/**
	 * One column unless the map gives GridLayoutColumns.
	 */
	private int gridLayoutColumns = 1;
	private String url;
	private boolean notificationGroup;
	private int notificationCadence;
	private boolean displayCollapse;

	/**
	 * The no-argument form leaves every string null and the grid columns at 1, for callers that
	 * fill it through the setters.
	 */
	public CategoryConfiguration() {
	}

	public CategoryConfiguration(HashMap<String, ?> data) {
		key = Utils.getDefault((String) data.get("Key"));
		title = Utils.getDefault((String) data.get("Title"));
		type = Utils.getDefault((String) data.get("Type"));
		url = Utils.getDefault((String) data.get("Url"));
		String columns = (String) data.get("GridLayoutColumns");
		if (!Utils.isEmpty(columns)) {
			// Integer.parseInt throws NumberFormatException on text that isn't a number, which
			// ends the constructor.
			gridLayoutColumns = Integer.parseInt(columns);
		}
		// Boolean.parseBoolean gives false for null, so a missing key means no notification group.
		notificationGroup = Boolean.parseBoolean((String) data.get("NotificationGroup"));
		String cadence = (String) data.get("NotificationCadence");
		if (!Utils.isEmpty(cadence)) {
			// A missing cadence leaves 0.
			notificationCadence = Integer.parseInt(cadence);
		}
		displayCollapse = Boolean.parseBoolean((String) data.get("DisplayCollapse"));
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getGridLayoutColumns() {
		return gridLayoutColumns;
	}

	public void setGridLayoutColumns(int gridLayoutColumns) {
		this.gridLayoutColumns = gridLayoutColumns;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isNotificationGroup() {
		return notificationGroup;
	}

	/**
	 * Seconds between two polls of a notification group.
	 */
	public int getNotificationCadence() {
		return notificationCadence;
	}

	public boolean isDisplayCollapse() {
		return displayCollapse;
	}
}
