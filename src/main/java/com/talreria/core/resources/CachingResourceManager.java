/*
 * Fetches plist documents from serviceUrl plus a query and turns them into HashMaps, ArrayLists
 * and Strings, then hands the root map to a model factory. load runs each request on a new thread
 * and writes the result to a file in the app's cache directory under a store name. It posts
 * results to the main thread through mainHandler. The public getters differ only in their query,
 * store name and the two delivery flags they pass to load. A separate "old-" store keeps a
 * category list for merge, which carries viewed flags over to a newer list.
 */
package com.talreria.core.resources;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.ContentItem;
import com.talreria.core.model.TransferrableObjectFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Loads the server's property lists into model objects. Ids are fetched on the calling thread;
 * everything else is fetched on a background thread and delivered on the main thread, a stored
 * copy first where a "get" has one, then the server's. A content item is delivered once: the
 * server's copy, or the stored one when the server can't be reached.
 */
public class CachingResourceManager {

	private static final String TAG = "CachingResourceManager";

	private final Context context;
	private final String serviceUrl;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread load used.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public CachingResourceManager(Context context, String serviceUrl) {
		this.context = context;
		this.serviceUrl = serviceUrl;
	}

	public String getInstanceId(String seed, String version) throws Exception {
		// Runs the request on the calling thread, so that thread must not be the main one, where
		// Android blocks network access unless StrictMode is relaxed.
		return (String) fetch("instance?seed=" + encode(seed) + "&version=" + encode(version));
	}

	public String getSessionId(String instanceId) throws Exception {
		return (String) fetch("session?instance=" + encode(instanceId));
	}

	public void getApplicationConfiguration(String sessionId,
			XmlResourceLoadedCallback<? super ApplicationConfiguration> callback, boolean forceLoad) {
		// forceLoad true skips the stored copy, so only the server's answer is delivered, or null
		// when the fetch fails.
		load("configuration?session=" + encode(sessionId), "configuration", ApplicationConfiguration.FACTORY, !forceLoad,
				true, callback);
	}

	public void getCategoryContentList(ApplicationConfiguration ac, String sessionId, String key, boolean forceLoad,
			Object params, XmlResourceLoadedCallback<? super CategoryContentList> callback) {
		load("category?session=" + encode(sessionId) + "&key=" + encode(key), "category-" + key,
				CategoryContentList.FACTORY, !forceLoad, true, callback);
	}

	public void loadCategoryContentList(ApplicationConfiguration ac, String sessionId, String key, boolean forceLoad,
			Object params, XmlResourceLoadedCallback<? super CategoryContentList> callback) {
		// Never delivers a stored copy: there is one callback, with the server's list or with null
		// on failure.
		load("category?session=" + encode(sessionId) + "&key=" + encode(key), "category-" + key,
				CategoryContentList.FACTORY, false, true, callback);
	}

	public void getContentItem(String sessionId, String cid, XmlResourceLoadedCallback<? super ContentItem> callback) {
		load("content?session=" + encode(sessionId) + "&cid=" + encode(cid), "content-" + cid, ContentItem.FACTORY, true,
				false, callback);
	}

	public void search(String sessionId, String keyword, XmlResourceLoadedCallback<? super CategoryContentList> callback) {
		// A null store name keeps search results out of the cache and never reads a stored copy.
		load("search?session=" + encode(sessionId) + "&q=" + encode(keyword), null, CategoryContentList.FACTORY, false,
				true, callback);
	}

	/**
	 * The list stored by saveCategoryContentList, or null.
	 */
	public CategoryContentList loadOldCategoryContentList(String key) {
		// The "old-" prefix keeps this file apart from the "category-" copy that load writes for
		// the same key.
		return (CategoryContentList) readStored("old-" + key);
	}

	public void saveCategoryContentList(String key, CategoryContentList list) {
		store("old-" + key, list);
	}

	/**
	 * Puts the new list's groups into the old list, each header keeping the viewed flag it had
	 * there. True when a header came or went.
	 */
	public boolean merge(CategoryContentList oldList, CategoryContentList newList) {
		HashMap<String, Boolean> viewed = new HashMap<String, Boolean>();
		for (CategoryContent cc : oldList.getCategoryContent()) {
			for (ContentHeader ch : cc.getHeaders()) {
				viewed.put(ch.getCid(), ch.isViewed());
			}
		}
		boolean changed = false;
		HashSet<String> cids = new HashSet<String>();
		for (CategoryContent cc : newList.getCategoryContent()) {
			for (ContentHeader ch : cc.getHeaders()) {
				Boolean wasViewed = viewed.get(ch.getCid());
				if (wasViewed == null) {
					changed = true;
				} else {
					ch.setViewed(wasViewed);
				}
				cids.add(ch.getCid());
			}
		}
		// The old list object is kept and takes the new groups, so references to it see the
		// update.
		oldList.setCategoryContent(newList.getCategoryContent());
		// Example: old cids {a, b} and new cids {a, c} give true, because c is unknown. New cids
		// {a} alone bring nothing new, but the sizes 1 and 2 differ, which shows that b went.
		return changed || cids.size() != viewed.size();
	}

	/**
	 * With deliverStored, a stored copy is delivered too: before the server's when storedFirst,
	 * else only in its place when the server can't be reached.
	 */
	@SuppressWarnings("unchecked")
	private <T> void load(final String query, final String storeName, final TransferrableObjectFactory<T> factory,
			final boolean deliverStored, final boolean storedFirst, final XmlResourceLoadedCallback<? super T> callback) {
		new Thread() {
			public void run() {
				boolean delivered = false;
				T stored = deliverStored && storeName != null ? (T) readStored(storeName) : null;
				if (stored != null && storedFirst) {
					deliver(callback, stored);
					delivered = true;
				}
				T loaded = null;
				try {
					loaded = factory.createObject((HashMap<String, ?>) fetch(query));
					if (storeName != null) {
						// The fresh copy is written before delivery, so a later load with
						// deliverStored sees it.
						store(storeName, loaded);
					}
				} catch (Exception e) {
					Log.e(TAG, query, e);
				}
				// If a stored copy went first and the fetch succeeds, there are two callbacks. A
				// fresh result alone gives one. If the fetch fails, the stored copy is delivered
				// unless it already was, and null is delivered when nothing is stored.
				if (loaded != null || !delivered) {
					deliver(callback, loaded != null ? loaded : stored);
				}
			}
		}.start();
	}

	private <T> void deliver(final XmlResourceLoadedCallback<? super T> callback, final T resource) {
		mainHandler.post(new Runnable() {
			public void run() {
				callback.xmlResourceLoaded(resource);
			}
		});
	}

	private Object fetch(String query) throws Exception {
		// The query is appended to serviceUrl as it is, so serviceUrl must end where the path
		// begins.
		HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + query).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + query);
			}
			InputStream in = connection.getInputStream();
			Element plist = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			// The plist root holds one value element, its first element child; firstElement skips
			// text nodes such as whitespace.
			return parse(firstElement(plist.getFirstChild()));
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * A plist value: dict gives a HashMap, array an ArrayList, string a String.
	 */
	private static Object parse(Element element) {
		String name = element.getTagName();
		if (name.equals("dict")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Element key = firstElement(element.getFirstChild()); key != null; key = firstElement(key.getNextSibling())) {
				Element value = firstElement(key.getNextSibling());
				map.put(key.getTextContent(), parse(value));
				// Setting key to its value makes the loop step to the element after the value,
				// which is the next key. For example, <key>A</key><string>x</string> puts A -> "x"
				// in the map.
				key = value;
			}
			return map;
		} else if (name.equals("array")) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Element item = firstElement(element.getFirstChild()); item != null; item = firstElement(item.getNextSibling())) {
				list.add(parse(item));
			}
			return list;
		}
		// Any other tag, such as string or integer, gives its text content, and an empty element
		// such as <true/> gives "".
		return element.getTextContent();
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String encode(String value) {
		try {
			// A null value becomes the empty string. Spaces become "+" and reserved characters
			// become percent escapes, so "a/b" becomes "a%2Fb".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private File storeFile(String name) {
		// The name is URL-encoded too, so a key with "/" stays one file name: "category-a/b" is
		// stored as "category-a%2Fb".
		return new File(context.getCacheDir(), encode(name));
	}

	private void store(String name, Object value) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(storeFile(name)));
			try {
				oos.writeObject(value);
			} finally {
				oos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "store " + name, e);
		}
	}

	private Object readStored(String name) {
		File file = storeFile(name);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "read " + name, e);
			// A missing, unreadable or incompatible file reads as null, which load treats as
			// having no stored copy.
			return null;
		}
	}
}
