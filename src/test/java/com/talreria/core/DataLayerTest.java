/*
 * Drives the data layer against a ContentServer that each test starts on a free port over a
 * temporary folder, serving plists the test itself writes. restart() begins a fresh app and,
 * through reflection, puts into BaseAppHelper's static rm a CachingResourceManager subclass that
 * points at that server. The subclass records in delivered every configuration the manager hands
 * out, after the helper's own callback has run. Tests first write the data, then request it, then
 * block in await() until a callback delivers it; rewriting a file between requests changes what
 * the next request gets.
 */
package com.talreria.core;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.ContentToolBar;
import com.talreria.core.model.DownloadedFile;
import com.talreria.core.resources.CachingResourceManager;
import com.talreria.core.resources.DownloadManager;
import com.talreria.core.resources.XmlResourceLoadedCallback;
import com.talreria.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The data layer on data written by the test, served by a second content server: ids, the stored
 * and the served configuration, lists as the notification service merges them, search, downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * Gives a new storage folder per test, so served data never leaks between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private File data;
	/**
	 * Stopped in tearDown, so a test that fails does not leave its port bound.
	 */
	private ContentServer server;
	private String url;
	// what the manager delivered, recorded after BaseAppHelper's callback ran
	private final List<ApplicationConfiguration> delivered = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		data = tmp.newFolder();
		int port;
		// Binding port 0 lets the system choose a free port; the socket is closed again before the
		// content server binds the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = ContentServer.start(data, port);
		url = "http://127.0.0.1:" + port + "/";
		// setUp ends with a restart so every test begins with the injected manager in place.
		restart();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A new start of the app on the same storage, its data layer talking to the test's server. */
	private void restart() throws Exception {
		TestSupport.freshStart();
		// rm is a private static field, so set(null, …) replaces it for every caller; the field
		// name must match BaseAppHelper exactly or getDeclaredField throws.
		Field rm = BaseAppHelper.class.getDeclaredField("rm");
		rm.setAccessible(true);
		rm.set(null, new CachingResourceManager(app, url) {
			@Override
			public void getApplicationConfiguration(String s, XmlResourceLoadedCallback<? super ApplicationConfiguration> cb, boolean f) {
				super.getApplicationConfiguration(s, ac -> {
					// The wrapped callback runs before the record is added, so once delivered is
					// non-empty the helper has already seen the same value;
					// malformedConfigurationDeliversNull relies on this order.
					cb.xmlResourceLoaded(ac);
					delivered.add(ac);
				}, f);
			}
		});
	}

	private void write(String name, String text) throws Exception {
		File f = new File(data, name);
		// Creates missing folders such as categories/, and writeString overwrites any earlier
		// file, which lets a test change the served data between requests.
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	private static String kv(String key, String value) {
		// Values are inserted without escaping, so callers escape markup themselves, as
		// configuration() does for the toolbar.
		return "<key>" + key + "</key><string>" + value + "</string>";
	}

	private void configuration(String client, String opacity, String toolbar) throws Exception {
		// With no extra entries given, the default adds both rating-prompt trigger counts (3 and
		// 5).
		configuration(client, opacity, toolbar, kv("MVAppStoreRatingPromptSessionCountTrigger", "3") + kv("MVAppStoreRatingPromptContentCountTrigger", "5"));
	}

	private void configuration(String client, String opacity, String toolbar, String more) throws Exception {
		// Builds one tab "t" holding the single category "news". The toolbar markup is escaped
		// twice: the plist parser turns &amp;lt; into &lt;, so the string value itself still holds
		// entity-escaped toolbar XML.
		write("configuration.plist", "<plist><dict><key>MVTabs</key><array><dict>" + kv("Key", "t")
				+ "<key>Categories</key><array><dict>" + kv("Key", "news") + "</dict></array></dict></array>"
				+ more + kv("MVClientName", client) + kv("MVBackgroundOpacity", opacity) + kv("BackgroundAnimation", "Fade")
				+ kv("MVContentToolbarConfig", toolbar.replace("<", "&amp;lt;").replace(">", "&amp;gt;")) + "</dict></plist>");
	}

	private void news(String... cids) throws Exception {
		StringBuilder headers = new StringBuilder();
		for (String cid : cids) {
			// Each CID becomes a header titled "Concert " plus the CID; for example news("a", "b")
			// serves "Concert a" and "Concert b" in that order.
			headers.append("<dict>").append(kv("CID", cid)).append(kv("Title", "Concert " + cid)).append("</dict>");
		}
		// IsNotification marks the category as one the notification service merges.
		write("categories/news.plist", "<plist><dict>" + kv("Key", "news") + kv("IsNotification", "true")
				+ "<key>Content</key><array><dict>" + kv("Title", "News") + "<key>Headers</key><array>" + headers
				+ "</array></dict></array></dict></plist>");
	}

	private static <T> T await(Consumer<XmlResourceLoadedCallback<T>> request) throws Exception {
		List<T> got = new ArrayList<>();
		// got::add accepts null, so a null delivery still ends the wait and is returned; the
		// unknown-session search below relies on this.
		request.accept(got::add);
		TestSupport.waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	private static List<ContentHeader> headers(CategoryContentList list) {
		// Only the first content group is read, which is the only one news() writes.
		return list.getCategoryContent().get(0).getHeaders();
	}

	@Test
	public void idsSessionSearchAndUnknownSession() throws Exception {
		BaseAppHelper helper = BaseAppHelper.getInstance(app);
		String id = helper.getInstanceId();
		SharedPreferences prefs = app.getSharedPreferences("macroview", Context.MODE_PRIVATE);
		// The instance id is stored in the "macroview" preferences under a key that ends with the
		// app version string.
		assertEquals(id, prefs.getString("instanceId" + app.getString(R.string.app_version), null));
		// the server issues a new id on every request: the same id means it was not asked again
		assertEquals(id, helper.getInstanceId());
		String session = helper.getSessionId();
		CachingResourceManager rm = BaseAppHelper.getResourceManager();

		news("a", "b");
		// "concert B" matches only "Concert b", so the search ignores case and returns a single
		// header.
		CategoryContentList hit = await(cb -> rm.search(session, "concert B", cb));
		assertEquals("b", headers(hit).get(0).getCid());
		assertEquals(1, headers(hit).size());
		// An empty query yields a list with no headers, not null.
		assertTrue(headers(await(cb -> rm.search(session, "", cb))).isEmpty());
		// A session the server does not know yields null.
		assertNull(await(cb -> rm.search("unknown", "concert", cb)));

		restart();
		// After a restart, the stored instance id is replaced by one the server never issued, so
		// asking for a session returns null.
		prefs.edit().putString("instanceId" + app.getString(R.string.app_version), "unknown").commit();
		assertNull(BaseAppHelper.getInstance(app).getSessionId());
	}

	@Test
	public void storedConfigurationComesFirstOnTheNextStart() throws Exception {
		configuration("One", "0.5", "<toolbar opacity=\"80\"><button type=\"share\" alt=\"Share\"/>"
				+ "<menu alt=\"More\"><button type=\"mail\"/><button type=\"sms\"/></menu></toolbar>");
		List<ApplicationConfiguration> handled = new ArrayList<>();
		// The first start has no stored configuration, so exactly one delivery arrives: the served
		// one.
		BaseAppHelper.getInstance(app).getApplicationConfiguration(handled::add, false);
		TestSupport.waitFor(() -> handled.size() == 1);

		// no rating-prompt triggers, a date that does not parse: built, served and stored all the same
		configuration("Two", "0.5", "<toolbar opacity=\"80\">", kv("LastModifiedDate", "soon"));
		restart();
		BaseAppHelper.getInstance(app).getApplicationConfiguration(handled::add, false);
		// The second start delivers twice: at index 1 the stored "One", then at index 2 the served
		// "Two". That makes a total of 3.
		TestSupport.waitFor(() -> handled.size() == 3);
		ApplicationConfiguration stored = handled.get(1);
		assertEquals("One", stored.getClientName());
		assertEquals("news", stored.getTabs().get(0).getCategories().get(0).getKey());
		assertEquals(0.5, stored.getBackgroundOpacity(), 0);
		assertEquals("Fade", stored.getBackgroundAnimation());
		ContentToolBar bar = stored.getContentToolBar();
		assertEquals(80, bar.getOpacity());
		assertEquals("Share", bar.getButtonList().get(0).getAlt());
		assertEquals(2, bar.getMenuList().get(0).getButtonList().size());

		assertEquals("Two", handled.get(2).getClientName());
		// The unclosed toolbar markup yields no toolbar, while the rest of "Two" is still built.
		assertNull(handled.get(2).getContentToolBar());
		restart();
		BaseAppHelper.getInstance(app).getApplicationConfiguration(handled::add, false);
		TestSupport.waitFor(() -> handled.size() == 5);
		// On the third start the stored copy delivered first (index 3) is already "Two", which
		// shows that the served configuration was stored despite its flaws.
		assertEquals("Two", handled.get(3).getClientName());
	}

	@Test
	public void malformedConfigurationDeliversNull() throws Exception {
		// An opacity of "half" is not a number, and the manager delivers null for the whole
		// configuration.
		configuration("One", "half", "");
		List<ApplicationConfiguration> handled = new ArrayList<>();
		BaseAppHelper.getInstance(app).getApplicationConfiguration(handled::add, false);
		TestSupport.waitFor(() -> !delivered.isEmpty());
		assertNull(delivered.get(0));
		// The helper does not pass a null configuration on to its caller, so handled stays empty.
		assertTrue(handled.isEmpty());
	}

	@Test
	public void listGainsHeaderAsNotificationServiceMerges() throws Exception {
		String session = BaseAppHelper.getInstance(app).getSessionId();
		CachingResourceManager rm = BaseAppHelper.getResourceManager();
		Consumer<XmlResourceLoadedCallback<CategoryContentList>> load =
				cb -> rm.loadCategoryContentList(null, session, "news", false, null, cb);
		news("a");
		CategoryContentList first = await(load);
		// A fresh load is not saved automatically, so no old list exists yet.
		assertNull(rm.loadOldCategoryContentList("news"));
		headers(first).get(0).setViewed(true);
		rm.saveCategoryContentList("news", first);
		// Merging an unchanged list reports false, and the saved viewed flag stays as it was.
		assertFalse(rm.merge(rm.loadOldCategoryContentList("news"), await(load)));

		news("a", "b");
		CategoryContentList old = rm.loadOldCategoryContentList("news");
		// Adding "b" reports a change: the old list gains the new header, keeps "a" viewed and
		// adds "b" as unviewed.
		assertTrue(rm.merge(old, await(load)));
		assertEquals(2, headers(old).size());
		assertTrue(headers(old).get(0).isViewed());
		assertFalse(headers(old).get(1).isViewed());

		news("b");
		// Removing "a" is also reported as a change.
		assertTrue(rm.merge(old, await(load)));
	}

	@Test
	public void downloadsKnowsNewerVersionAndRemoves() throws Exception {
		byte[] bytes = new byte[20000];
		// Setting the last byte means a file of the right length but unwritten content would not
		// match.
		bytes[19999] = 7;
		File doc = new File(data, "files/guide.pdf");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), bytes);
		String fileUrl = url + "files/guide.pdf";
		// Copy-on-write lists because the listener may be called off the test thread while the
		// test thread reads them.
		List<Long> progress = new CopyOnWriteArrayList<>();
		List<DownloadedFile> finished = new CopyOnWriteArrayList<>();
		DownloadManager dm = DownloadManager.getInstance(app);
		dm.addDownloadListener(new DownloadManager.DownloadListener() {
			public void onDownloadStarted(String fileUrl) {
			}

			public void onDownloadFinished(DownloadedFile df) {
				finished.add(df);
			}

			public void onDownloadProgress(DownloadedFile df, long bytesTotal, long bytesDownloaded) {
				// Records the bytes still to come; the last entry must be 0, meaning the final
				// progress report covered the whole file.
				progress.add(bytesTotal - bytesDownloaded);
			}
		});
		dm.downloadAndSave(fileUrl);
		TestSupport.waitFor(() -> !finished.isEmpty());
		assertEquals(0L, (long) progress.get(progress.size() - 1));
		assertArrayEquals(bytes, Files.readAllBytes(finished.get(0).getFile().toPath()));

		DownloadedFile df = dm.getDownloadedFile(fileUrl);
		assertEquals(finished.get(0).getFile(), df.getFile());
		assertFalse(dm.isUpdatedVersionExists(df));
		// Moving the served file's modification time 60 s later makes the server's copy count as
		// newer than the one downloaded.
		doc.setLastModified(doc.lastModified() + 60000);
		assertTrue(dm.isUpdatedVersionExists(df));
		// Removal forgets the download record and deletes the local file as well.
		dm.removeFile(df);
		assertNull(dm.getDownloadedFile(fileUrl));
		assertFalse(df.getFile().exists());
	}
}
