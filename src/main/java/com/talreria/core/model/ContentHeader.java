/*
 * Summary fields of one content item read from a server map: ids, text, type, links, map position,
 * zoom settings and push date. Strings default to "", and numbers stay 0 when their key is absent.
 * The viewed flag is never read from the map. It starts false and is set later, for example when
 * CachingResourceManager.merge carries it over from an earlier list.
 */
package com.talreria.core.model;

import android.util.Log;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

/**
 * The summary of one content item as listed in a category.
 */
public class ContentHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cid;
	private String title;
	private String summary;
	private String contentDataType;
	private String contentType;
	private String externalReference;
	private String imageSrc;
	private double latitude;
	private double longitude;
	private String zoomRadius;
	private String secondaryZoomRadius;
	private int intervalToSecondaryRadius;
	private Date pushDate;
	/**
	 * Not part of the server map. Being a plain field, it is written with the header, so a stored
	 * list keeps which items were seen.
	 */
	private boolean viewed;

	public ContentHeader(HashMap<String, ?> data) {
		cid = Utils.getDefault((String) data.get("CID"));
		title = Utils.getDefault((String) data.get("Title"));
		summary = Utils.getDefault((String) data.get("Summary"));
		contentDataType = Utils.getDefault((String) data.get("ContentDataType"));
		contentType = Utils.getDefault((String) data.get("ContentType"));
		externalReference = Utils.getDefault((String) data.get("ExternalReference"));
		imageSrc = Utils.getDefault((String) data.get("ImageSrc"));
		String lat = (String) data.get("Latitude");
		// Missing coordinates stay 0.0, and text that isn't a number throws NumberFormatException.
		if (!Utils.isEmpty(lat)) {
			latitude = Double.parseDouble(lat);
		}
		String lon = (String) data.get("Longitude");
		if (!Utils.isEmpty(lon)) {
			longitude = Double.parseDouble(lon);
		}
		zoomRadius = Utils.getDefault((String) data.get("ZoomRadius"));
		secondaryZoomRadius = Utils.getDefault((String) data.get("SecondaryZoomRadius"));
		String interval = (String) data.get("IntervalToSecondaryRadius");
		if (!Utils.isEmpty(interval)) {
			intervalToSecondaryRadius = Integer.parseInt(interval);
		}
		try {
			// pushDate is never null: a missing or empty date gives null from parseDate, and then
			// the epoch from getDefault.
			pushDate = Utils.getDefault(Utils.parseDate((String) data.get("PushDate")));
		} catch (ParseException e) {
			Log.e("ContentHeader", "date parsing", e);
			// Text in any other form is logged and also falls back to the epoch. The cast picks
			// the Date overload of getDefault.
			pushDate = Utils.getDefault((Date) null);
		}
	}

	public String getCid() {
		return cid;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getContentDataType() {
		return contentDataType;
	}

	public String getContentType() {
		return contentType;
	}

	public String getExternalReference() {
		return externalReference;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Metres, as text.
	 */
	public String getZoomRadius() {
		return zoomRadius;
	}

	public String getSecondaryZoomRadius() {
		return secondaryZoomRadius;
	}

	/**
	 * Minutes.
	 */
	public int getIntervalToSecondaryRadius() {
		return intervalToSecondaryRadius;
	}

	public Date getPushDate() {
		return pushDate;
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}
}
