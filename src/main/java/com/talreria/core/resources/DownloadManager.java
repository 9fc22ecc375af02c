/*
 * Keeps one process-wide instance that saves a URL's body under the app's files directory. It
 * records the server's last-modified time as that copy's version, in private preferences keyed by
 * the URL. getDownloadedFile reports a copy only when both the preference entry and the file
 * exist, so an entry without its file, or a file without an entry, counts as no copy.
 * downloadAndSave fetches on its own thread and writes the entry only after the whole body is on
 * disk. isUpdatedVersionExists compares a HEAD reply's time with that entry, and removeFile drops
 * both the file and the entry.
 */
package com.talreria.core.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.talreria.core.model.DownloadedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Saves documents to local storage and remembers them by URL, with the server's last-modified
 * time as their version.
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";
	private static final String PREFERENCES_NAME = "downloads";
	/**
	 * Created by the first getInstance call; later calls return the same object and ignore their
	 * context.
	 */
	private static DownloadManager instance;

	private final Context context;
	private final SharedPreferences prefs;
	/**
	 * Copy-on-write, so the download thread can iterate while listeners are added or removed
	 * elsewhere; every callback runs on that download thread.
	 */
	private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

	public interface DownloadListener {
		public void onDownloadStarted(String fileUrl);

		public void onDownloadFinished(DownloadedFile df);

		public void onDownloadProgress(DownloadedFile df, long bytesTotal, long bytesDownloaded);
	}

	private DownloadManager(Context context) {
		// Holds the application context, so the long-lived singleton does not keep an activity
		// alive.
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	public void addDownloadListener(DownloadListener listener) {
		listeners.add(listener);
	}

	public void removeDownloadListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The saved copy of the URL, or null when there is none.
	 */
	public DownloadedFile getDownloadedFile(String url) {
		File file = fileFor(url);
		if (!prefs.contains(url) || !file.exists()) {
			return null;
		}
		return new DownloadedFile(url, file, prefs.getLong(url, 0));
	}

	/**
	 * Asks the server whether its copy is newer than the saved one.
	 */
	public boolean isUpdatedVersionExists(DownloadedFile df) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(df.getUrl()).openConnection();
			connection.setRequestMethod("HEAD");
			try {
				// getLastModified gives 0 when the reply has no Last-Modified header, so that case
				// is never newer; with saved version 1000 and server time 2000 the result is true.
				return connection.getLastModified() > df.getVersion();
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// Any failure, such as no network, is logged and reported as no newer version.
			Log.e(TAG, "isUpdatedVersionExists " + df.getUrl(), e);
			return false;
		}
	}

	public void removeFile(DownloadedFile df) {
		df.getFile().delete();
		// commit writes synchronously, so the entry is gone before this returns.
		prefs.edit().remove(df.getUrl()).commit();
	}

	/**
	 * Downloads on a background thread; the listeners hear the start, the progress and the saved
	 * file.
	 */
	public void downloadAndSave(final String url) {
		new Thread() {
			public void run() {
				for (DownloadListener listener : listeners) {
					listener.onDownloadStarted(url);
				}
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					File file = fileFor(url);
					// The version comes from the response headers before the body is read, and is
					// 0 when the server sends no Last-Modified.
					DownloadedFile df = new DownloadedFile(url, file, connection.getLastModified());
					// -1 when the server gives no length; listeners receive that value as it is.
					long total = connection.getContentLength();
					InputStream in = connection.getInputStream();
					// Overwrites any earlier copy at the same path.
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
						out.write(buffer, 0, n);
						done += n;
						for (DownloadListener listener : listeners) {
							listener.onDownloadProgress(df, total, done);
						}
					}
					out.close();
					in.close();
					connection.disconnect();
					// Written only after the body is complete, so an exception mid-transfer leaves
					// no entry and getDownloadedFile reports no copy; such a failure is only
					// logged, and listeners hear no finish.
					prefs.edit().putLong(url, df.getVersion()).commit();
					for (DownloadListener listener : listeners) {
						listener.onDownloadFinished(df);
					}
				} catch (Exception e) {
					Log.e(TAG, "downloadAndSave " + url, e);
				}
			}
		}.start();
	}

	private File fileFor(String url) {
		File dir = new File(context.getFilesDir(), "downloads");
		dir.mkdirs();
		// Names the file after the URL's last path segment, so two URLs ending in the same segment
		// share one file.
		return new File(dir, Uri.parse(url).getLastPathSegment());
	}
}
