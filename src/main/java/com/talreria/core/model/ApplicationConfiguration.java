/*
 * Holds one app-wide set of appearance and feature settings built from a string-keyed map. Most
 * values are read as strings under the key constants and passed through Utils.getDefault. The map
 * constructor also parses numbers, booleans, a date, the briefcase and tab sub-maps, and the
 * HTML-escaped toolbar XML that getToolBarConfig turns into a ContentToolBar. Four settings live
 * in public static fields, so each instance built from a map overwrites them for every other
 * instance and for any code that reads them directly. Getters apply fallbacks at read time, such
 * as default colors and the section tab bar style rules. Java serialization goes through
 * writeObject and readObject, which must write and read fields in exactly the same order.
 */
package com.talreria.core.model;

import android.util.Log;

import com.talreria.core.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements Serializable but controls its own stream layout through the private writeObject and
 * readObject below. A new field therefore has to be added to both methods, at the same position in
 * each.
 */
public class ApplicationConfiguration implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3703063954393189587L;

    public static final String DRAWER_STYLE = "DFM-Drawer-A";
    /**
     * Shared factory whose createObject only delegates to the map constructor. Callers that hold
     * just a TransferrableObjectFactory get the same parsing, the same exceptions and the same
     * static-field side effects.
     */
    public static final TransferrableObjectFactory<ApplicationConfiguration> FACTORY = new TransferrableObjectFactory<ApplicationConfiguration>() {
        @Override
        public ApplicationConfiguration createObject(HashMap<String, ?> data) {
            return new ApplicationConfiguration(data);
        }
    };

    /**
     * Keys looked up in the constructor's data map, one entry per constant. A missing entry yields
     * null before it is passed to Utils.getDefault or Utils.isEmpty.
     */
    private static final String CLIENT_NAME = "MVClientName";
    private static final String SHARING_LINK_SERVICE_URL = "MVSharingLinkServiceURL";
    private static final String HEADER_IMAGE = "MVHeaderImageSrc";
    private static final String LOGO_IMAGE = "MVLogoImageSrc";
    private static final String PHOTO_OVERLAY = "MVPhotoOverlay";
    private static final String NAV_BAR_TINT = "MVNavBarTint";
    private static final String BACKGROUND_COLOR = "MVBackgroundColor";
    private static final String BACKGROUND_OPACITY = "MVBackgroundOpacity";
    private static final String TABLE_HEADER_COLOR = "MVTableHeaderColor";
    private static final String TABLE_CELL_COLOR = "MVTableCellColor";
    private static final String AUX_TEXT1_COLOR = "MVAuxiliary1TextColor";
    private static final String AUX_TEXT2_COLOR = "MVAuxiliary2TextColor";
    private static final String CATEGORY_BUTTON_COLOR = "MVCategoryTint";
    private static final String CONTENT_FWD_PREAMBLE = "MVContentFwdPreamble";
    private static final String PHOTOSHARE_PREAMBLE = "MVPhotoSharingPreamble";
    private static final String DEFAULT_MAP_VIEW = "DefaultMapView";
    private static final String DEFAULT_MAP_BUTTON_TEXT = "DefaultMapButtonText";
    private static final String LAST_MODIFIED_DATE = "LastModifiedDate";
    private static final String BRIEFCASE_CONFIG = "MVBriefcaseConfig";
    private static final String TABS = "MVTabs";
    private static final String TABLE_TEXT_PRIMARY_COLOR = "MVTableTextPrimaryColor";
    private static final String TABLE_TEXT_SECONDARY_COLOR = "MVTableTextSecondaryColor";
    private static final String TABLE_HEADER_TEXT_COLOR = "MVTableHeaderTextColor";
	private static final String CONTENT_TOOLBAR_TINT_COLOR = "MVContentToolbarTint";
	private static final String CONTENT_TOOLBAR_CONFIG = "MVContentToolbarConfig";
    private static final String TABLE_CELL_SEPARATOR_COLOR = "MVTableCellSeparatorColor";
    private static final String DEFAULT_MAP_LIST_ID = "MVDefaultMapListID";
    private static final String TABLE_HEADER_FONT_NAME = "MVTableHeaderFontName";
    private static final String TABLE_HEADER_FONT_POINTS = "MVTableHeaderFontPoints";
    private static final String TABLE_CELL_PRIMARY_FONT_NAME = "MVTableCellPrimaryFontName";
    private static final String TABLE_CELL_PRIMARY_FONT_POINTS = "MVTableCellPrimaryFontPoints";
    private static final String TABLE_CELL_SECONDARY_FONT_NAME = "MVTableCellSecondaryFontName";
    private static final String TABLE_CELL_SECONDARY_FONT_POINTS = "MVTableCellSecondaryFontPoints";
    private static final String PASSKEY_LABEL_TEXT = "MVPasskeyLabelText";
    private static final String PRIMARY_FUNCTION_LABEL = "MVPrimaryFunctionLabel";
    private static final String PRIMARY_FUNCTION_URL = "MVPrimaryFunctionURL";
    private static final String PRIMARY_FUNCTION_IMAGE_SRC = "MVPrimaryFunctionImageSrc";
    private static final String SECONDARY_FUNCTION_IMAGE_SRC = "MVSecondaryFunctionImageSrc";
    private static final String SECONDARY_FUNCTION_LABEL = "MVSecondaryFunctionLabel";
    private static final String SECONDARY_FUNCTION_URL = "MVSecondaryFunctionURL";
    private static final String SECTION_TAB_BAR_STYLE = "MVSectionTabBarStyle";
    private static final String SECTION_TAB_BAR_COLOR = "MVSectionTabBarColor";
    private static final String SECTION_TAB_BAR_IMAGE_SRC = "MVSectionTabBarImageSrc";
    private static final String APP_STORE_RATING_PROMPT = "MVForAppStoreRatingPrompt";
    private static final String APP_STORE_RATING_PROMPT_MESSAGE = "MVAppStoreRatingPromptMessage";
    private static final String SECTION_TAB_BAR_OPEN_IMAGE_SRC = "MVSectionTabBarOpenImageSrc";
    private static final String SECTION_TAB_BAR_FONT_NAME = "MVSectionTabBarFontName";
    private static final String SECTION_TAB_BAR_FONT_POINTS = "MVSectionTabBarFontPoints";
    private static final String APP_STORE_RATING_PROMPT_SESSION_COUNT_TRIGGER = "MVAppStoreRatingPromptSessionCountTrigger";
    private static final String APP_STORE_RATING_PROMPT_CONTENT_COUNT_TRIGGER = "MVAppStoreRatingPromptContentCountTrigger";
    private static final String FACEBOOK_FWD_PREAMBLE = "MVFacebookFwdPreamble";
    private static final String TWITTER_FWD_PREAMBLE = "MVTwitterFwdPreamble";
    private static final String LOCAL_NOTIFICATIONS_CID = "MVLocalNotificationsCID";
    private static final String TABLE_CELL_SEPARATOR_DISPLAY = "MVTableCellSeparatorDisplay";
    private static final String IS_PUSH_ENABLED = "MVIsPushEnabled";
    private static final String GOOGLE_ANALYTICS_ID = "MVGoogleTrackingID";
    private static final String BALLY_GOOGLE_ANALYTICS_ID = "MVBallyGoogleTrackingID";
    private static final String FORCE_CACHE_ONLY_MODE = "MVForceCacheOnlyMode";
    /**
     * Public static, written by the map constructor and by setForceCacheOnlyMode, and read by the
     * instance getter. All instances therefore see one value: whichever configuration or setter
     * call assigned it last.
     */
    public static boolean isForceCacheOnlyMode = false;
    private static final String FACEBOOK_APP_ID = "MVFacebookAppID";
    /**
     * Static like the cache-only flag, and readObject assigns it as well, so deserializing an
     * instance also replaces the shared value.
     */
    public static String facebookAppId = null;
    public static boolean isTrackUserLocation = false;
    private static final String TRACK_USER_LOCATION = "MVTrackUserLocation";
    public static String postUserLocURL;
    private static final String POST_USER_LOCATION_URL = "MVPostUserLocationUrl";
    private static final String TWITTER_CONSUMER_KEY = "MVTwitterConsumerKey";
    private static final String TWITTER_CONSUMER_SECRET = "MVTwitterConsumerSecret";
    private static final String LATEST_ANDROID_VERSION = "MVLatestVersionAndroid";
    private static final String APP_DOWNLOAD_URL = "MVAppDownloadUrlAndroid";
    private static final String BACKGROUND_ANIMATION = "BackgroundAnimation";

    /**
     * Fallback colors used both as field initializers and by the getters whenever the stored value
     * is empty. The map constructor overwrites the initialized fields, so from then on only the
     * getter fallback keeps these values in effect.
     */
    private static final String TABLE_TEXT_PRIMARY_COLOR_DEFAULT_VALUE = "#000000";
    private static final String TABLE_TEXT_SECONDARY_COLOR_DEFAULT_VALUE = "#666666";
    private static final String TABLE_HEADER_TEXT_COLOR_DEFAULT_VALUE = "#ffffff";
    /**
     * Section tab bar style value that makes getTabs strip per-tab styles and makes the tab bar
     * color and image getters return their neutral results.
     */
    private static final String DEFAULT_STYLE = "Default";

    private String headerImage;
    private String logoImage;
    private String navBarTint;
    private String backgroundColor;
    /**
     * Stays 0 when the map has no opacity entry. The font point fields below follow the same rule.
     */
    private double backgroundOpacity = 0;
    private String tableHeaderColor;
    private String tableCellColor;
    private String auxText1Color;
    private String auxText2Color;
    private String categoryButtonColor;
    private String clientName;
    private String defaultMapView;
    private String contentFwdPreamble;
    private String defaultMapButtonText;
    private Date lastModifiedDate;
    /**
     * Keyed by each item's group, as built in both the constructor and readObject.
     */
    private HashMap<String, BriefcaseItem> briefcaseItems;
    private ArrayList<TabConfiguration> tabs;
    private String tableTextPrimaryColor = TABLE_TEXT_PRIMARY_COLOR_DEFAULT_VALUE;
    private String tableTextSecondaryColor = TABLE_TEXT_SECONDARY_COLOR_DEFAULT_VALUE;
    private String tableHeaderTextColor = TABLE_HEADER_TEXT_COLOR_DEFAULT_VALUE;
    private String contentToolbarTintColor;
    private String contentToolbarConfig;
    /**
     * Returned by getContentToolbarConfig when no toolbar config is stored.
     */
    private static final String contentToolbarConfigDefault = "";
    private String tableCellSeparatorColor;
    private String defaultMapListID;
    private String tableHeaderFontName;
    private double tableHeaderFontPoints = 0;
    private String tableCellPrimaryFontName;
    private double tableCellPrimaryFontPoints = 0;
    private String tableCellSecondaryFontName;
    private double tableCellSecondaryFontPoints = 0;
    private String primaryFunctionImageSrc;
    private String primaryFunctionLabel;
    private String primaryFunctionUrl;
    private String secondaryFunctionImageSrc;
    private String secondaryFunctionLabel;
    private String secondaryFunctionUrl;
    private String sectionTabBarStyle;
    private String sectionTabBarColor;
    private String sectionTabBarImageSrc;
    private String sectionTabBarOpenImageSrc;
    private String passkeyLabelText;
    private String photoSharingPreamble;

    private String appStoreRatingPromptMessage;
    private String sectionTabBarFontName;
    private double sectionTabBarFontPoints = 0;
    /**
     * Both triggers stay 0 when their entries are missing or empty, and appStoreRatingPrompt stays
     * false unless the entry reads "true".
     */
    private int appStoreRatingPromptSessionCountTrigger;
    private int appStoreRatingPromptContentCountTrigger;
    private boolean appStoreRatingPrompt = false;
    private String facebookFwdPreamble;
    private String twitterFwdPreamble;
    private String sharingLinkServiceURL;
    private String photoOverlay;
    private String localNotificationsCID;
    private String googleAnalyticsID;
    private String ballyGoogleAnalyticsID;
    private boolean isPushEnabled;
    private boolean isDisplayCellSeparator;
    private String twitterConsumerKey;
    private String twitterConsumerSecret;
    private String twitterAccessToken;
    private String twitterTokenSecret;
    private int latestAppVersion;
    private String appDownloadURL;
    private String backgroundAnimation;

    /**
     * Parsed form of contentToolbarConfig, built once in the map constructor. It is null when
     * parsing failed or when the instance came from the default constructor or readObject;
     * getContentToolBar then parses again on each call.
     */
    private ContentToolBar contentToolBar = null;

    /**
     * Every other field stays null, 0 or false. The three table text colors are assigned again
     * here even though their initializers already hold the same values.
     */
    public ApplicationConfiguration() {
        tableTextPrimaryColor = TABLE_TEXT_PRIMARY_COLOR_DEFAULT_VALUE;
        tableTextSecondaryColor = TABLE_TEXT_SECONDARY_COLOR_DEFAULT_VALUE;
        tableHeaderTextColor = TABLE_HEADER_TEXT_COLOR_DEFAULT_VALUE;
    }

    /**
     * Reads every setting from data. The casts require each scalar entry to be a String or absent,
     * and the briefcase and tab entries to be lists of maps; anything else throws
     * ClassCastException out of the constructor. Numeric entries throw NumberFormatException on
     * non-numeric text, and the tabs entry must be present.
     */
    @SuppressWarnings("unchecked")
    public ApplicationConfiguration(HashMap<String, ?> data) {

        // Boolean.parseBoolean is true only for "true" in any letter case, so "yes", "1" or a
        // missing entry all give false. The other boolean settings follow the same rule.
        String itul = Utils.getDefault((String) data.get(TRACK_USER_LOCATION));
        ApplicationConfiguration.isTrackUserLocation = Boolean.parseBoolean(itul);
        ApplicationConfiguration.postUserLocURL = Utils.getDefault((String) data.get(POST_USER_LOCATION_URL));

        headerImage = Utils.getDefault((String) data.get(HEADER_IMAGE));
        logoImage = Utils.getDefault((String) data.get(LOGO_IMAGE));

        navBarTint = Utils.getDefault((String) data.get(NAV_BAR_TINT));

        backgroundColor = Utils.getDefault((String) data.get(BACKGROUND_COLOR));

        // The raw string is checked with Utils.isEmpty before parsing, so an absent entry leaves 0
        // instead of reaching parseDouble. For example "0.5" gives 0.5, while text such as "half"
        // throws NumberFormatException out of the constructor.
        String backgroundOpacityString = (String) data.get(BACKGROUND_OPACITY);
        if (!Utils.isEmpty(backgroundOpacityString)) {
            backgroundOpacity = Double.parseDouble(backgroundOpacityString);
        }

        tableHeaderColor = Utils.getDefault((String) data.get(TABLE_HEADER_COLOR));
        tableCellColor = Utils.getDefault((String) data.get(TABLE_CELL_COLOR));
        auxText1Color = Utils.getDefault((String) data.get(AUX_TEXT1_COLOR));
        auxText2Color = Utils.getDefault((String) data.get(AUX_TEXT2_COLOR));
        categoryButtonColor = Utils.getDefault((String) data.get(CATEGORY_BUTTON_COLOR));
        clientName = Utils.getDefault((String) data.get(CLIENT_NAME));
        defaultMapView = Utils.getDefault((String) data.get(DEFAULT_MAP_VIEW));
        contentFwdPreamble = Utils.getDefault((String) data.get(CONTENT_FWD_PREAMBLE));
        defaultMapButtonText = Utils.getDefault((String) data.get(DEFAULT_MAP_BUTTON_TEXT));
        // These overwrite the default-valued initializers with whatever Utils.getDefault returns.
        // From here on the getters, not these fields, supply the fallback colors.
        tableTextPrimaryColor = Utils.getDefault((String) data.get(TABLE_TEXT_PRIMARY_COLOR));
        tableTextSecondaryColor = Utils.getDefault((String) data.get(TABLE_TEXT_SECONDARY_COLOR));
        tableHeaderTextColor = Utils.getDefault((String) data.get(TABLE_HEADER_TEXT_COLOR));
        contentToolbarTintColor = Utils.getDefault((String) data.get(CONTENT_TOOLBAR_TINT_COLOR));
        contentToolbarConfig = Utils.getDefault((String) data.get(CONTENT_TOOLBAR_CONFIG));
        tableCellSeparatorColor = Utils.getDefault((String) data.get(TABLE_CELL_SEPARATOR_COLOR));
        // Must come after contentToolbarConfig is assigned, since that string is the input. A bad
        // or missing config leaves contentToolBar null rather than failing construction.
        contentToolBar = getToolBarConfig(contentToolbarConfig);

        photoSharingPreamble = Utils.getDefault((String) data.get(PHOTOSHARE_PREAMBLE));

        try {
            // On a ParseException the error is only logged, lastModifiedDate gets the same default
            // as a missing date, and construction continues.
            lastModifiedDate = Utils.getDefault(Utils.parseDate((String) data.get(LAST_MODIFIED_DATE)));
        } catch (ParseException e) {
            Log.e("ApplicationConfiguration", "date parsing", e);
            lastModifiedDate = Utils.getDefault((Date) null);
        }

        // An absent briefcase list gives an empty map. Items are keyed by their group, so when two
        // items share a group only the later one in list order is kept.
        ArrayList<HashMap<String, ?>> briefcaseConfig = (ArrayList<HashMap<String, ?>>) data.get(BRIEFCASE_CONFIG);
        briefcaseItems = new HashMap<String, BriefcaseItem>();
        if (briefcaseConfig != null) {
            for (HashMap<String, ?> briefcaseItemDataMap : briefcaseConfig) {
                BriefcaseItem briefcaseItem = new BriefcaseItem(briefcaseItemDataMap);
                briefcaseItems.put(briefcaseItem.getGroup(), briefcaseItem);
            }
        }

        // Pre-sized to the incoming count and kept in input order. A missing tabs entry throws
        // NullPointerException when its size is read.
        ArrayList<HashMap<String, ?>> tabsData = (ArrayList<HashMap<String, ?>>) data.get(TABS);
        tabs = new ArrayList<TabConfiguration>(tabsData.size());
        for (HashMap<String, ?> tabConfigurationDataMap : tabsData) {
            tabs.add(new TabConfiguration(tabConfigurationDataMap));
        }

        defaultMapListID = Utils.getDefault((String) data.get(DEFAULT_MAP_LIST_ID));

        tableHeaderFontName = Utils.getDefault((String) data.get(TABLE_HEADER_FONT_NAME));
        String thfp = (String) data.get(TABLE_HEADER_FONT_POINTS);
        if (!Utils.isEmpty(thfp)) {
            tableHeaderFontPoints = Double.parseDouble(thfp);
        }

        tableCellPrimaryFontName = Utils.getDefault((String) data.get(TABLE_CELL_PRIMARY_FONT_NAME));
        String tcpfp = (String) data.get(TABLE_CELL_PRIMARY_FONT_POINTS);
        if (!Utils.isEmpty(tcpfp)) {
            tableCellPrimaryFontPoints = Double.parseDouble(tcpfp);
        }

        String tcsfp = (String) data.get(TABLE_CELL_SECONDARY_FONT_POINTS);
        if (!Utils.isEmpty(tcsfp)) {
            tableCellSecondaryFontPoints = Double.parseDouble(tcsfp);
        }
        tableCellSecondaryFontName = Utils.getDefault((String) data.get(TABLE_CELL_SECONDARY_FONT_NAME));

        primaryFunctionImageSrc = Utils.getDefault((String) data.get(PRIMARY_FUNCTION_IMAGE_SRC));
        primaryFunctionLabel = Utils.getDefault((String) data.get(PRIMARY_FUNCTION_LABEL));
        primaryFunctionUrl = Utils.getDefault((String) data.get(PRIMARY_FUNCTION_URL));

        secondaryFunctionImageSrc = Utils.getDefault((String) data.get(SECONDARY_FUNCTION_IMAGE_SRC));
        secondaryFunctionLabel = Utils.getDefault((String) data.get(SECONDARY_FUNCTION_LABEL));
        secondaryFunctionUrl = Utils.getDefault((String) data.get(SECONDARY_FUNCTION_URL));

        sectionTabBarStyle = Utils.getDefault((String) data.get(SECTION_TAB_BAR_STYLE));
        sectionTabBarColor = Utils.getDefault((String) data.get(SECTION_TAB_BAR_COLOR));
        sectionTabBarImageSrc = Utils.getDefault((String) data.get(SECTION_TAB_BAR_IMAGE_SRC));
        sectionTabBarOpenImageSrc = Utils.getDefault((String) data.get(SECTION_TAB_BAR_OPEN_IMAGE_SRC));

        passkeyLabelText = Utils.getDefault((String) data.get(PASSKEY_LABEL_TEXT));

        String asrp = Utils.getDefault((String) data.get(APP_STORE_RATING_PROMPT));
        appStoreRatingPrompt = Boolean.parseBoolean(asrp);

        appStoreRatingPromptMessage = Utils.getDefault((String) data.get(APP_STORE_RATING_PROMPT_MESSAGE));

        String stbfp = (String) data.get(SECTION_TAB_BAR_FONT_POINTS);
        if (!Utils.isEmpty(stbfp)) {
            sectionTabBarFontPoints = Double.parseDouble(stbfp);
        }

        sectionTabBarFontName = Utils.getDefault((String) data.get(SECTION_TAB_BAR_FONT_NAME));

        // Like the font sizes, a missing or empty trigger keeps 0. Integer.parseInt throws
        // NumberFormatException for any other text that is not a whole number, and that exception
        // escapes the constructor.
        String asrpsctrigger = Utils.getDefault((String) data.get(APP_STORE_RATING_PROMPT_SESSION_COUNT_TRIGGER));
        if (!Utils.isEmpty(asrpsctrigger)) {
            appStoreRatingPromptSessionCountTrigger = Integer.parseInt(asrpsctrigger);
        }

        String asrpcctrigger = Utils.getDefault((String) data.get(APP_STORE_RATING_PROMPT_CONTENT_COUNT_TRIGGER));
        if (!Utils.isEmpty(asrpcctrigger)) {
            appStoreRatingPromptContentCountTrigger = Integer.parseInt(asrpcctrigger);
        }

        facebookFwdPreamble = Utils.getDefault((String) data.get(FACEBOOK_FWD_PREAMBLE));
        twitterFwdPreamble = Utils.getDefault((String) data.get(TWITTER_FWD_PREAMBLE));

        sharingLinkServiceURL = Utils.getDefault((String) data.get(SHARING_LINK_SERVICE_URL));

        photoOverlay = Utils.getDefault((String) data.get(PHOTO_OVERLAY));
        localNotificationsCID = Utils.getDefault((String) data.get(LOCAL_NOTIFICATIONS_CID));
        googleAnalyticsID = Utils.getDefault((String) data.get(GOOGLE_ANALYTICS_ID));
        ballyGoogleAnalyticsID = Utils.getDefault((String) data.get(BALLY_GOOGLE_ANALYTICS_ID));

        String ipe = Utils.getDefault((String) data.get(IS_PUSH_ENABLED));
        isPushEnabled = Boolean.parseBoolean(ipe);

        String idcs = Utils.getDefault((String) data.get(TABLE_CELL_SEPARATOR_DISPLAY));
        isDisplayCellSeparator = Boolean.parseBoolean(idcs);
        // Assigned to the shared static field, so building a configuration also switches
        // cache-only mode for all code that reads it.
        String ifcom = Utils.getDefault((String) data.get(FORCE_CACHE_ONLY_MODE));
        isForceCacheOnlyMode = Boolean.parseBoolean(ifcom);

        // Static again, so the latest configuration's app ID replaces any earlier one.
        ApplicationConfiguration.facebookAppId = Utils.getDefault((String) data.get(FACEBOOK_APP_ID));
        twitterConsumerKey = Utils.getDefault((String) data.get(TWITTER_CONSUMER_KEY));
        twitterConsumerSecret = Utils.getDefault((String) data.get(TWITTER_CONSUMER_SECRET));
        // Unlike the other numeric settings, a missing or empty version falls back to 1 rather
        // than 0. For example "42" gives 42, while non-integer text throws NumberFormatException.
        String lav = (String) data.get(LATEST_ANDROID_VERSION);
        if (!Utils.isEmpty(lav)) {
            latestAppVersion = Integer.parseInt(lav);
        }
        else {
            latestAppVersion=1;
        }
        appDownloadURL = Utils.getDefault((String) data.get(APP_DOWNLOAD_URL));
        backgroundAnimation = Utils.getDefault((String) data.get(BACKGROUND_ANIMATION));

    }

    public String getHeaderImage() {
        return headerImage;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public String getNavBarTint() {
        return navBarTint;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public double getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public String getTableHeaderColor() {
        return tableHeaderColor;
    }

    public String getTableCellColor() {
        return tableCellColor;
    }

    public String getAuxText1Color() {
        return auxText1Color;
    }

    public String getPhotoSharingPreamble() {
        return photoSharingPreamble;
    }

    public String getAuxText2Color() {
        return auxText2Color;
    }

    public String getCategoryButtonColor() {
        return categoryButtonColor;
    }

    public String getClientName() {
        return clientName;
    }

    public String getDefaultMapView() {
        return defaultMapView;
    }

    public String getContentFwdPreamble() {
        return contentFwdPreamble;
    }

    public String getDefaultMapButtonText() {
        return defaultMapButtonText;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public HashMap<String, BriefcaseItem> getBriefcaseItems() {
        return briefcaseItems;
    }

    /**
     * When the section tab bar style equals "Default", each call clears the per-tab styles on the
     * stored TabConfiguration objects themselves, so the change persists in those objects. The
     * list returned is the field itself, not a copy.
     */
    public ArrayList<TabConfiguration> getTabs() {
        if (tabs != null && DEFAULT_STYLE.equals(getSectionTabBarStyle())) {
            for (TabConfiguration tab : tabs) {
                tab.clearSpecificStyles();
            }
        }
        return tabs;
    }

    /**
     * An empty stored value reads as the default. For example, a configuration without a header
     * text color returns "#ffffff".
     */
    public String getTableHeaderTextColor() {
        return Utils.isEmpty(tableHeaderTextColor) ? TABLE_HEADER_TEXT_COLOR_DEFAULT_VALUE : tableHeaderTextColor;
    }

    public String getTableTextPrimaryColor() {
        return Utils.isEmpty(tableTextPrimaryColor) ? TABLE_TEXT_PRIMARY_COLOR_DEFAULT_VALUE : tableTextPrimaryColor;
    }

    public String getTableTextSecondaryColor() {
        return Utils.isEmpty(tableTextSecondaryColor) ? TABLE_TEXT_SECONDARY_COLOR_DEFAULT_VALUE : tableTextSecondaryColor;
    }

    /**
     * With no toolbar tint configured, falls back to the navigation bar tint rather than to a
     * fixed color.
     */
    public String getContentToolbarTintColor() {
        return Utils.isEmpty(contentToolbarTintColor) ? navBarTint : contentToolbarTintColor;
    }

    public String getContentToolbarConfig() {
        return Utils.isEmpty(contentToolbarConfig) ? contentToolbarConfigDefault : contentToolbarConfig;
    }

    /**
     * Reuses the toolbar parsed in the constructor. When that is null, it parses
     * contentToolbarConfig again without caching the result, so a config that never parses costs a
     * full XML parse on every call and still returns null.
     */
    public ContentToolBar getContentToolBar() {
        return contentToolBar == null ? getToolBarConfig(contentToolbarConfig) : contentToolBar;
    }

    public String getDefaultMapListID() {
        return defaultMapListID;
    }

    public String getTableCellSeparatorColor() {
        return tableCellSeparatorColor;
    }

    public String getTableHeaderFontName() {
        return tableHeaderFontName;
    }

    /**
     * The stored points pass through Utils.toFontPoints on every read; the field itself keeps the
     * configured number, or 0 when unset.
     */
    public double getTableHeaderFontPoints() {
        return Utils.toFontPoints(tableHeaderFontPoints);
    }

    public String getTableCellPrimaryFontName() {
        return tableCellPrimaryFontName;
    }

    public double getTableCellPrimaryFontPoints() {
        return Utils.toFontPoints(tableCellPrimaryFontPoints);
    }

    public String getTableCellSecondaryFontName() {
        return tableCellSecondaryFontName;
    }

    public double getTableCellSecondaryFontPoints() {
        return Utils.toFontPoints(tableCellSecondaryFontPoints);
    }

    public String getPrimaryFunctionImageSrc() {
        return primaryFunctionImageSrc;
    }

    public String getPrimaryFunctionLabel() {
        return primaryFunctionLabel;
    }

    public String getPrimaryFunctionUrl() {
        return primaryFunctionUrl;
    }

    public String getSecondaryFunctionImageSrc() {
        return secondaryFunctionImageSrc;
    }

    public String getSecondaryFunctionLabel() {
        return secondaryFunctionLabel;
    }

    public String getSecondaryFunctionUrl() {
        return secondaryFunctionUrl;
    }

    /**
     * Raw style value. The color and image getters below compare it against "Default" and an empty
     * value on every call.
     */
    public String getSectionTabBarStyle() {
        return sectionTabBarStyle;
    }

    /**
     * The configured color is returned only when the style is non-empty, not "Default", and a
     * color is set. For example, style "Custom" with "#ff0000" gives "#ff0000", while style
     * "Default", an empty style or an empty color all give "#000000".
     */
    public String getSectionTabBarColor() {
        return !Utils.isEmpty(getSectionTabBarStyle()) && !DEFAULT_STYLE.equals(getSectionTabBarStyle()) && !Utils.isEmpty(sectionTabBarColor) ? sectionTabBarColor : "#000000";
    }

    /**
     * Null unless the style is non-empty and not "Default"; the open image getter below applies
     * the same rule.
     */
    public String getSectionTabBarImageSrc() {
        return !Utils.isEmpty(getSectionTabBarStyle()) && !DEFAULT_STYLE.equals(getSectionTabBarStyle()) ? sectionTabBarImageSrc : null;
    }

    public String getSectionTabBarOpenImageSrc() {
        return !Utils.isEmpty(getSectionTabBarStyle()) && !DEFAULT_STYLE.equals(getSectionTabBarStyle()) ? sectionTabBarOpenImageSrc : null;
    }


    public String getPasskeyLabelText() {
        return passkeyLabelText;
    }

    public boolean isAppStoreRatingPrompt() {
        return appStoreRatingPrompt;
    }

    public String getAppStoreRatingPromptMessage() {
        return appStoreRatingPromptMessage;
    }

    public int getAppStoreRatingPromptSessionCountTrigger() {
        return appStoreRatingPromptSessionCountTrigger;
    }

    public int getAppStoreRatingPromptContentCountTrigger() {
        return appStoreRatingPromptContentCountTrigger;
    }

    public String getFacebookFwdPreamble() {
        return facebookFwdPreamble;
    }

    public String getTwitterFwdPreamble() {
        return twitterFwdPreamble;
    }

    public String getSharingLinkServiceURL() {
        return sharingLinkServiceURL;
    }

    public String getLocalNotificationsCID() {
        return localNotificationsCID;
    }


    public String getGoogleAnalyticsID() {
        return googleAnalyticsID;
    }

    public String getBallyGoogleAnalyticsID() {
        return ballyGoogleAnalyticsID;
    }

    public boolean isPushEnabled() {
        return isPushEnabled;
    }

    /**
     * Reads the static field, so the result comes from whichever ran last: the most recently built
     * configuration or a setTrackUserLocation call.
     */
    public boolean isTrackUserLocation() {
        return ApplicationConfiguration.isTrackUserLocation;
    }

    public String getPostUserLocURL() {
        return ApplicationConfiguration.postUserLocURL;
    }

    public boolean isDisplayCellSeparator() {
        return isDisplayCellSeparator;
    }

    public boolean isForceCacheOnlyMode() {
        return ApplicationConfiguration.isForceCacheOnlyMode;
    }

    public String getPhotoOverlay() {
        return photoOverlay;
    }

    /**
     * Changes only this instance, unlike the track-location and cache-only setters, which write
     * the shared static fields.
     */
    public void setPushEnabled(boolean isPushEnabled) {
        this.isPushEnabled = isPushEnabled;
    }

    /**
     * Changes the shared static value, which affects what every instance reports.
     */
    public void setTrackUserLocation(boolean isTrackUserLocation) {
        ApplicationConfiguration.isTrackUserLocation = isTrackUserLocation;
    }

    public void setDisplayCellSeparator(boolean isDisplayCellSeparator) {
        this.isDisplayCellSeparator = isDisplayCellSeparator;
    }

    public void setForceCacheOnlyMode(boolean isForceCacheOnlyMode) {
        ApplicationConfiguration.isForceCacheOnlyMode = isForceCacheOnlyMode;
    }

    public String getSectionTabBarFontName() {
        return sectionTabBarFontName;
    }

    public double getSectionTabBarFontPoints() {
        return Utils.toFontPoints(sectionTabBarFontPoints);
    }

    /**
     * Returns the shared static value, which may have come from another instance's constructor or
     * readObject.
     */
    public String getFacebookAppId() {
        return ApplicationConfiguration.facebookAppId;
    }

    public String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public int getLatestAppVersion() {
        return latestAppVersion;
    }

    public String getAppDownloadURL() {
        return appDownloadURL;
    }

    public String getBackgroundAnimation() {
        return backgroundAnimation;
    }
    public String getTwitterConsumerSecret() {
        return twitterConsumerSecret;
    }

    /**
     * Writes a custom layout: the tab count, then each tab through writeObject; the briefcase
     * count, then each item's own serialize; then scalar fields in a fixed order that readObject
     * mirrors. writeUTF throws NullPointerException for a null string and UTFDataFormatException
     * above 65535 encoded bytes, so every string written here must be non-null and within that
     * size. lastModifiedDate must be non-null too.
     */
    private void writeObject(final ObjectOutputStream oos) throws IOException {
        oos.writeInt(tabs.size());
        for (TabConfiguration t : tabs) {
            // Each tab goes through standard object serialization, so TabConfiguration must be
            // serializable or NotSerializableException ends the write.
            oos.writeObject(t);
        }

        oos.writeInt(briefcaseItems.size());
        // Items are written in the map's iteration order. readObject rebuilds the map by group, so
        // that order does not matter.
        for (BriefcaseItem bi : briefcaseItems.values()) {
            bi.serialize(oos);
        }

        oos.writeUTF(headerImage);
        oos.writeUTF(logoImage);
        oos.writeUTF(photoOverlay);
        oos.writeUTF(navBarTint);
        oos.writeUTF(backgroundColor);
        // Numbers use writeDouble or writeInt, and readObject must use the matching readDouble or
        // readInt. Changing one type shifts every later field.
        oos.writeDouble(backgroundOpacity);
        oos.writeUTF(tableHeaderColor);
        oos.writeUTF(tableCellColor);
        oos.writeUTF(auxText1Color);
        oos.writeUTF(auxText2Color);
        oos.writeUTF(categoryButtonColor);
        oos.writeUTF(clientName);
        oos.writeUTF(defaultMapView);
        oos.writeUTF(contentFwdPreamble);
        oos.writeUTF(photoSharingPreamble);
        oos.writeUTF(defaultMapButtonText);
        // Stored as epoch milliseconds and rebuilt with new Date on read.
        oos.writeLong(lastModifiedDate.getTime());
        oos.writeUTF(tableTextPrimaryColor);
        oos.writeUTF(tableTextSecondaryColor);
        oos.writeUTF(tableHeaderTextColor);
        oos.writeUTF(contentToolbarTintColor);
        oos.writeUTF(contentToolbarConfig);
        oos.writeUTF(tableCellSeparatorColor);
        oos.writeUTF(defaultMapListID);
        oos.writeUTF(tableHeaderFontName);
        oos.writeDouble(tableHeaderFontPoints);
        oos.writeUTF(tableCellPrimaryFontName);
        oos.writeDouble(tableCellPrimaryFontPoints);
        oos.writeUTF(tableCellSecondaryFontName);
        oos.writeDouble(tableCellSecondaryFontPoints);
        oos.writeUTF(primaryFunctionImageSrc);
        oos.writeUTF(primaryFunctionLabel);
        oos.writeUTF(primaryFunctionUrl);
        oos.writeUTF(secondaryFunctionImageSrc);
        oos.writeUTF(secondaryFunctionLabel);
        oos.writeUTF(secondaryFunctionUrl);
        // tableCellSecondaryFontName appears a second time in the stream, and readObject reads it
        // again at the same position. Removing either side alone shifts every later field.
        oos.writeUTF(tableCellSecondaryFontName);
        oos.writeUTF(sectionTabBarStyle);
        oos.writeUTF(sectionTabBarColor);
        oos.writeUTF(sectionTabBarImageSrc);
        oos.writeUTF(sectionTabBarOpenImageSrc);
        oos.writeUTF(passkeyLabelText);

        oos.writeUTF(facebookFwdPreamble);
        oos.writeUTF(twitterFwdPreamble);
        oos.writeUTF(sharingLinkServiceURL);
        oos.writeUTF(localNotificationsCID);
        oos.writeUTF(googleAnalyticsID);
        oos.writeUTF(ballyGoogleAnalyticsID);
        // The static app ID travels with the instance, and readObject puts it back into the static
        // field.
        oos.writeUTF(ApplicationConfiguration.facebookAppId);
        oos.writeUTF(twitterConsumerKey);
        oos.writeUTF(twitterConsumerSecret);
        oos.writeInt(latestAppVersion);
        oos.writeUTF(appDownloadURL);
        oos.writeUTF(backgroundAnimation);
    }

    /**
     * Reads the exact sequence writeObject produces. No constructor or field initializer of this
     * class runs during deserialization. Fields absent from the stream therefore hold false, 0 or
     * null: the rating prompt settings, sectionTabBarFontName and its points, isPushEnabled,
     * isDisplayCellSeparator and contentToolBar.
     */
    private void readObject(final ObjectInputStream ois) throws ClassNotFoundException, IOException {
        int l = ois.readInt();
        tabs = new ArrayList<TabConfiguration>();
        for (int i = 0; i < l; i++) {
            tabs.add((TabConfiguration) ois.readObject());
        }

        l = ois.readInt();
        briefcaseItems = new HashMap<String, BriefcaseItem>();
        for (int i = 0; i < l; i++) {
            // BriefcaseItem.deserialize must consume exactly what serialize wrote; otherwise every
            // following field is read from the wrong position.
            BriefcaseItem bi = BriefcaseItem.deserialize(ois);
            briefcaseItems.put(bi.getGroup(), bi);
        }

        headerImage = ois.readUTF();
        logoImage = ois.readUTF();
        photoOverlay = ois.readUTF();
        navBarTint = ois.readUTF();
        backgroundColor = ois.readUTF();
        backgroundOpacity = ois.readDouble();
        tableHeaderColor = ois.readUTF();
        tableCellColor = ois.readUTF();
        auxText1Color = ois.readUTF();
        auxText2Color = ois.readUTF();
        categoryButtonColor = ois.readUTF();
        clientName = ois.readUTF();
        defaultMapView = ois.readUTF();
        contentFwdPreamble = ois.readUTF();
        photoSharingPreamble = ois.readUTF();
        defaultMapButtonText = ois.readUTF();
        lastModifiedDate = new Date(ois.readLong());
        tableTextPrimaryColor = ois.readUTF();
        tableTextSecondaryColor = ois.readUTF();
        tableHeaderTextColor = ois.readUTF();
        contentToolbarTintColor = ois.readUTF();
        contentToolbarConfig = ois.readUTF();
        tableCellSeparatorColor = ois.readUTF();
        defaultMapListID = ois.readUTF();
        tableHeaderFontName = ois.readUTF();
        tableHeaderFontPoints = ois.readDouble();
        tableCellPrimaryFontName = ois.readUTF();
        tableCellPrimaryFontPoints = ois.readDouble();
        tableCellSecondaryFontName = ois.readUTF();
        tableCellSecondaryFontPoints = ois.readDouble();
        primaryFunctionImageSrc = ois.readUTF();
        primaryFunctionLabel = ois.readUTF();
        primaryFunctionUrl = ois.readUTF();
        secondaryFunctionImageSrc = ois.readUTF();
        secondaryFunctionLabel = ois.readUTF();
        secondaryFunctionUrl = ois.readUTF();
        tableCellSecondaryFontName = ois.readUTF();
        sectionTabBarStyle = ois.readUTF();
        sectionTabBarColor = ois.readUTF();
        sectionTabBarImageSrc = ois.readUTF();
        sectionTabBarOpenImageSrc = ois.readUTF();
        passkeyLabelText = ois.readUTF();
        facebookFwdPreamble = ois.readUTF();
        twitterFwdPreamble = ois.readUTF();
        sharingLinkServiceURL = ois.readUTF();
        localNotificationsCID = ois.readUTF();
        googleAnalyticsID = ois.readUTF();
        ballyGoogleAnalyticsID = ois.readUTF();
        facebookAppId = ois.readUTF();
        twitterConsumerKey = ois.readUTF();
        twitterConsumerSecret = ois.readUTF();
        latestAppVersion = ois.readInt();
        appDownloadURL = ois.readUTF();
        backgroundAnimation = ois.readUTF();
    }

    // Parses the HTML-escaped toolbar XML; returns null if it cannot be parsed.
    protected ContentToolBar getToolBarConfig(String toolbarconfigXML){
        // Created before the try so the parsing steps can fill it in. Any exception discards it
        // and the method returns null.
        ContentToolBar contentToolBar = new ContentToolBar();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // With this feature on, any DOCTYPE in the config fails the parse, which ends in
                // the null return. A parser that does not know the feature throws
                // ParserConfigurationException; that is ignored, so parsing still proceeds.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser does not support this feature
            }
            // Entity references stay as reference nodes instead of being replaced by their text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The config arrives with its markup entity-escaped, so "&lt;" becomes "<" before
            // parsing. A null config makes the StringReader constructor throw, which ends in the
            // null return.
            InputSource is = new InputSource(new StringReader(StringEscapeUtils.unescapeHtml(toolbarconfigXML)));
            Document dom = builder.parse(is);

            // The document's first child is taken as the toolbar root without checking its name.
            // It must carry an integer opacity attribute: opacity="80" gives setOpacity(80). A
            // missing attribute, non-numeric text or a comment placed before the root all throw,
            // so the whole parse returns null.
            Node bar = dom.getChildNodes().item(0);
            int opacity = Integer.parseInt(bar.getAttributes().getNamedItem("opacity").getNodeValue());
            contentToolBar.setOpacity(opacity);

            NodeList nodes = dom.getChildNodes().item(0).getChildNodes();
            // Children are matched by node name against the ContentToolBar element constants. Text
            // nodes, such as whitespace between elements, match none of them and are skipped.
            // Buttons and menus are appended in document order.
            for (int i=0; i< nodes.getLength();i++){
                Node childNode = nodes.item(i);
                if (childNode.getNodeName().equals(ContentToolBar.ELEMENT_TYPE_RATECONTROL)){
                    // Any rate-control element sets the flag. If several appear, the later ones
                    // call the same type and image setters again.
                    contentToolBar.setRateControl(true);
                    for (int k=0; k< childNode.getAttributes().getLength();k++){
                        String buttonAttrName = childNode.getAttributes().item(k).getNodeName();
                        String buttonAttrValue = childNode.getAttributes().item(k).getNodeValue();
                        if(buttonAttrName.equals(ContentToolBar.ATTRIBUTE_TYPE)){
                            contentToolBar.setRateControlType(buttonAttrValue);
                        } else if (buttonAttrName.equals(ContentToolBar.ATTRIBUTE_IMG)) {
                            contentToolBar.setRateControlImg(buttonAttrValue);
                        }
                    }
                }
                if (childNode.getNodeName().equals(ContentToolBar.ELEMENT_TYPE_BUTTON)){
                    // Unrecognised attributes are ignored. A button with no recognised attribute
                    // is still added, with its fields unset.
                    ContentToolBar.ToolbarButton button = contentToolBar.new ToolbarButton();
                    for (int k=0; k< childNode.getAttributes().getLength();k++){
                        String buttonAttrName = childNode.getAttributes().item(k).getNodeName();
                        String buttonAttrValue = childNode.getAttributes().item(k).getNodeValue();
                        if(buttonAttrName.equals(ContentToolBar.ATTRIBUTE_TYPE)){
                            button.setType(buttonAttrValue);
                        } else if (buttonAttrName.equals(ContentToolBar.ATTRIBUTE_IMG)) {
                            button.setImg(buttonAttrValue);
                        } else if (buttonAttrName.equals(ContentToolBar.ATTRIBUTE_HREF)) {
                            button.setHref(buttonAttrValue);
                        } else if (buttonAttrName.equals(ContentToolBar.ATTRIBUTE_ALT)) {
                            button.setAlt(buttonAttrValue);
                        }
                    }
                    contentToolBar.getButtonList().add(button);
                }
                if (childNode.getNodeName().equals(ContentToolBar.ELEMENT_TYPE_MENU)){
                    ContentToolBar.ToolbarMenu menu = contentToolBar.new ToolbarMenu();
                    for (int k=0; k< childNode.getAttributes().getLength();k++){
                        String menuAttrName = childNode.getAttributes().item(k).getNodeName();
                        String menuAttrValue = childNode.getAttributes().item(k).getNodeValue();
                        if (menuAttrName.equals(ContentToolBar.ATTRIBUTE_IMG)) {
                            menu.setImg(menuAttrValue);
                        } else if (menuAttrName.equals(ContentToolBar.ATTRIBUTE_ALT)) {
                            menu.setAlt(menuAttrValue);
                        }
                    }

                    // Only button children are kept. A ToolbarButton is created for every child
                    // node, whitespace text included, but added only when the name matches.
                    // Elements nested inside those buttons are not read.
                    NodeList menuButtons = childNode.getChildNodes();
                    for (int l=0; l<menuButtons.getLength();l++){
                        Node menuChildNode = menuButtons.item(l);
                        ContentToolBar.ToolbarButton button = contentToolBar.new ToolbarButton();
                        if (menuChildNode.getNodeName().equals(ContentToolBar.ELEMENT_TYPE_BUTTON)){
                            for (int m=0; m< menuChildNode.getAttributes().getLength();m++){
                                String buttonAttrName = menuChildNode.getAttributes().item(m).getNodeName();
                                String buttonAttrValue = menuChildNode.getAttributes().item(m).getNodeValue();
                                if(buttonAttrName.equals(ContentToolBar.ATTRIBUTE_TYPE)){
                                    button.setType(buttonAttrValue);
                                } else if (buttonAttrName.equals(ContentToolBar.ATTRIBUTE_IMG)) {
                                    button.setImg(buttonAttrValue);
                                } else if (buttonAttrName.equals(ContentToolBar.ATTRIBUTE_HREF)) {
                                    button.setHref(buttonAttrValue);
                                } else if (buttonAttrName.equals(ContentToolBar.ATTRIBUTE_ALT)) {
                                    button.setAlt(buttonAttrValue);
                                }
                            }
                            menu.getButtonList().add(button);
                        }
                    }
                    // The menu is added after its buttons, even when it has none.
                    contentToolBar.getMenuList().add(menu);
                }

            }

            return contentToolBar;

        } catch (Exception e){
            // Assigns null only to the local variable, not the field. The caller decides where the
            // null goes, as the constructor and getContentToolBar do.
            return contentToolBar=null;
        }

    }
}
