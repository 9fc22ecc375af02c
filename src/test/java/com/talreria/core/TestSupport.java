/*
 * Test helpers: freshStart starts the shared content server once and clears the static state of
 * BaseAppHelper and App before each test. waitFor polls a condition while running the main looper.
 */
package com.talreria.core;

import static org.junit.Assert.fail;

import com.talreria.stubs.ContentServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: the content server stand-in on the app's service_url port, a fresh data
 * layer for each test, and waiting for the background loads to be delivered.
 */
public final class TestSupport {

	static final int PORT = 18089;
	private static ContentServer server;

	private TestSupport() {
	}

	/**
	 * Brings the server up once for the whole run, and forgets the ids, configuration and resource
	 * manager of an earlier test's application.
	 */
	public static void freshStart() throws Exception {
		// If the bind fails, server stays null, and every later freshStart in this sandbox tries
		// again.
		if (server == null) {
			try {
				server = ContentServer.start(new File("stubs/data"), PORT);
			} catch (BindException e) {
				// an earlier sandbox of this run holds the port already
			}
		}
		for (String name : new String[] { "instance", "rm", "applicationConfiguration" }) {
			// A renamed field makes getDeclaredField throw here, which fails every test.
			Field field = BaseAppHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		App.forceGetInsanceId = false;
		App.isNewVersionChecked = false;
		App.isFragmentInitiated = false;
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			// The pause gives background threads time to post their results before the next idle.
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
