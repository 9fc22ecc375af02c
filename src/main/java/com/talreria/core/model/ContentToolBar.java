/*
 * A plain holder for the content toolbar: an opacity, an optional rating control with its type and
 * image, top-level buttons, and menus that each hold their own buttons. Values go in only through
 * the setters and by adding to the lists the getters return, since those lists are returned as
 * they are. The string constants name the toolbar's element types and attributes.
 */
package com.talreria.core.model;

import java.util.ArrayList;

/**
 * The content page's toolbar as parsed from the configuration's toolbar XML.
 */
public class ContentToolBar {

	public static final String ELEMENT_TYPE_RATECONTROL = "ratecontrol";
	public static final String ELEMENT_TYPE_BUTTON = "button";
	public static final String ELEMENT_TYPE_MENU = "menu";
	public static final String ATTRIBUTE_TYPE = "type";
	public static final String ATTRIBUTE_IMG = "img";
	public static final String ATTRIBUTE_HREF = "href";
	public static final String ATTRIBUTE_ALT = "alt";

	private int opacity;
	private boolean rateControl;
	private String rateControlType;
	private String rateControlImg;
	/**
	 * Created empty with the toolbar and never replaced, so callers add buttons through
	 * getButtonList.
	 */
	private ArrayList<ToolbarButton> buttonList = new ArrayList<ToolbarButton>();
	private ArrayList<ToolbarMenu> menuList = new ArrayList<ToolbarMenu>();

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public boolean isRateControl() {
		return rateControl;
	}

	public void setRateControl(boolean rateControl) {
		this.rateControl = rateControl;
	}

	public String getRateControlType() {
		return rateControlType;
	}

	public void setRateControlType(String rateControlType) {
		this.rateControlType = rateControlType;
	}

	public String getRateControlImg() {
		return rateControlImg;
	}

	public void setRateControlImg(String rateControlImg) {
		this.rateControlImg = rateControlImg;
	}

	public ArrayList<ToolbarButton> getButtonList() {
		return buttonList;
	}

	public ArrayList<ToolbarMenu> getMenuList() {
		return menuList;
	}

	/**
	 * An inner, non-static class: creating one needs a ContentToolBar instance, as in toolBar.new
	 * ToolbarButton().
	 */
	public class ToolbarButton {
		private String type;
		private String img;
		private String href;
		private String alt;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getHref() {
			return href;
		}

		public void setHref(String href) {
			this.href = href;
		}

		public String getAlt() {
			return alt;
		}

		public void setAlt(String alt) {
			this.alt = alt;
		}
	}

	/**
	 * Also an inner class. Its buttons go in its own list, separate from the toolbar's top-level
	 * buttonList.
	 */
	public class ToolbarMenu {
		private String img;
		private String alt;
		private ArrayList<ToolbarButton> buttonList = new ArrayList<ToolbarButton>();

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getAlt() {
			return alt;
		}

		public void setAlt(String alt) {
			this.alt = alt;
		}

		public ArrayList<ToolbarButton> getButtonList() {
			return buttonList;
		}
	}
}
