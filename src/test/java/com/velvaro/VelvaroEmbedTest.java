/*
 * Robolectric tests of VelvaroEmbed's device checks and of preloadContent. The checks are run
 * while the camera feature, model, manufacturer and SDK level are changed one at a time.
 * preloadContent is expected to write a packaged asset into the files directory once per version
 * number.
 */
package com.velvaro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talnelix.SceneGraphTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The embedding entry points: which devices may run the scene graph, and preloaded content. */
@RunWith(RobolectricTestRunner.class)
public class VelvaroEmbedTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		new SceneGraphTest().reset();
	}

	@Test
	public void compatibilityChecks() {
		// Robolectric reports no camera until the feature is set, and the check is expected to
		// fail without one.
		assertFalse(VelvaroEmbed.isCompatible(context));
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(VelvaroEmbed.isCompatible(context) && VelvaroEmbed.isCompatibleHighEnd(context));
		for (String model : new String[] { "hero", "HTC Wildfire", "MB300" }) {
			ShadowBuild.setModel(model);
			assertFalse(model, VelvaroEmbed.isCompatible(context));
		}
		// The lower-case name passes, so the model match is expected to be case-sensitive.
		ShadowBuild.setModel("htc wildfire");
		assertTrue(VelvaroEmbed.isCompatible(context));
		// API 5 to 7: normal mode only, and not on Motorola; below 5 never
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 7);
		assertTrue(VelvaroEmbed.isCompatible(context));
		assertFalse(VelvaroEmbed.isCompatibleHighEnd(context));
		ShadowBuild.setManufacturer("motorola");
		assertFalse(VelvaroEmbed.isCompatible(context));
		// The manufacturer is put back so that the SDK 4 failure is not just the Motorola rule.
		ShadowBuild.setManufacturer("x");
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 4);
		assertFalse(VelvaroEmbed.isCompatible(context));
	}

	@Test
	public void preloadInstallsEachVersionOnce() throws Exception {
		File pkg = new File(context.getFilesDir(), "key");
		String ui = "placeholder package: ui\n";
		VelvaroEmbed.preloadContent(context, "ui.mp3", "key", 1);
		assertEquals(ui, new String(Files.readAllBytes(pkg.toPath())));
		// Overwritten so that a reinstall would show as the packaged text coming back.
		Files.write(pkg.toPath(), "old".getBytes());
		VelvaroEmbed.preloadContent(context, "ui.mp3", "key", 1);
		assertEquals("old", new String(Files.readAllBytes(pkg.toPath())));
		// A new version number makes preloadContent copy the package again.
		VelvaroEmbed.preloadContent(context, "ui.mp3", "key", 2);
		assertEquals(ui, new String(Files.readAllBytes(pkg.toPath())));
	}
}
