/*
 * Drives the scene-graph activities under Robolectric. Each test starts an activity, then checks
 * its effects through shadows and through private fields read by reflection. It covers the files
 * written on start, the camera preview across pause and resume, the views launchUrl adds and
 * removes, and the images saved by saveSnapshot and saveGif. checkShare then runs each share
 * screen through save, share, back and a refused path. SceneGraph's static flags are reset before
 * every test, because they outlive each test's application.
 */
package com.talnelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import com.talnelix.AndroidSceneGraph.StandardActivity;
import com.talreria.EldoradoShreveport.R;
import com.talreria.core.TestSupport;
import com.velvaro.VelvaroEmbed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

/** The scene-graph screens on the engine stand-in: start, camera and renderer, URLs, snapshots and GIFs. */
@RunWith(RobolectricTestRunner.class)
public class SceneGraphTest {

	/** Forgets the scene graph of an earlier test's application. */
	@Before
	public void reset() {
		// Sets the static flags back to false so each test's activity starts from an uninitialized
		// scene graph.
		for (String f : new String[] { "mHasInitialized", "mHasPrepared" }) {
			ReflectionHelpers.setStaticField(SceneGraph.class, f, false);
		}
	}

	static <T extends Activity> T start(Class<T> c, Intent in) {
		// setup() takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(c, in).setup().get();
	}

	static ViewGroup layout(Activity a) {
		// The first child of the content frame is the activity's root layout.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static Camera camera(Activity a) {
		Object o = a;
		// Follows the private chain activity.mSurf.mRenderer.mCamera.mCamera down to the android
		// Camera.
		for (String f : new String[] { "mSurf", "mRenderer", "mCamera", "mCamera" }) {
			o = ReflectionHelpers.getField(o, f);
		}
		return (Camera) o;
	}

	@Test
	public void initializeInstallsBasePackages() throws Exception {
		start(StandardActivity.class, null);
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// Start copies the base packages into the files directory; ui must match exactly, and
		// primitives need only contain its name.
		assertEquals("placeholder package: ui\n", new String(Files.readAllBytes(new File(dir, "ui").toPath())));
		assertTrue(new String(Files.readAllBytes(new File(dir, "primitives").toPath())).contains("primitives"));
		assertEquals(1, SceneGraph.getSceneGraphApiVersion());
		assertEquals("1", SceneGraph.getPackageVersion());
		assertEquals("1.0", SceneGraph.getPackageVersionName());
		// the time since boot fills the upper half of the uid
		assertEquals(SystemClock.elapsedRealtime(), SceneGraph.generateUid() >>> 32);
	}

	@Test
	public void screensRunCameraRendererAndStats() {
		Class<?>[] classes = { StandardActivity.class, VelvaroEmbed.getZapcodeClassForIntent(), VelvaroEmbed.getClassForIntent(), VelvaroEmbed.getZapcodePreloadClassForIntent() };
		for (Class<?> c : classes) {
			Intent in = new Intent().putExtra(VelvaroEmbed.CONTENT_KEY, "k").putExtra(VelvaroEmbed.PRELOAD_KEY, "p");
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c.asSubclass(Activity.class), in).setup();
			Activity a = ctl.get();
			assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
			// Child 0 of the root is the camera preview surface, and child 1 is the rendering
			// surface.
			SurfaceView preview = (SurfaceView) layout(a).getChildAt(0);
			assertTrue(layout(a).getChildAt(1) instanceof MySurface);
			Camera cam = camera(a);
			assertTrue(shadowOf(cam).isPreviewing());
			assertSame(preview.getHolder(), shadowOf(cam).getPreviewDisplay());
			// Cleared so that the first log after pause is the one checked below.
			ShadowLog.clear();
			ctl.pause();
			// Pausing releases the camera and writes a Stats line first under the ASG tag.
			assertTrue(shadowOf(cam).isReleased());
			assertTrue(ShadowLog.getLogsForTag("ASG").get(0).msg.startsWith("Stats"));
			ctl.resume();
			// camera(a) is read again, so the check applies to whatever camera the field holds
			// after resume.
			assertTrue(shadowOf(camera(a)).isPreviewing());
		}
	}

	@Test
	public void launchUrlTypes() {
		StandardActivity a = start(StandardActivity.class, null);
		// Types 1 and 4 both hand the URL to an external viewer through ACTION_VIEW.
		for (int t : new int[] { 1, 4 }) {
			a.launchUrl(t, "http://x/" + t);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals("http://x/" + t, i.getDataString());
		}
		// Type 2 plays the URL in a VideoView added as the root's third child.
		a.launchUrl(2, "file:///v.mp4");
		View surf = layout(a).getChildAt(1);
		VideoView video = (VideoView) layout(a).getChildAt(2);
		assertEquals("file:///v.mp4", shadowOf(video).getVideoURIString());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// Once the video is prepared, the rendering surface is hidden behind it.
		assertEquals(View.INVISIBLE, surf.getVisibility());
		// Back removes the video, shows the surface again and resumes the camera preview.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, layout(a).getChildCount());
		assertEquals(View.VISIBLE, surf.getVisibility());
		assertTrue(shadowOf(camera(a)).isPreviewing());
		// Type 3 finishes the activity only for closepackage; any other value leaves it running.
		a.launchUrl(3, "other");
		assertFalse(a.isFinishing());
		a.launchUrl(3, "closepackage");
		assertTrue(a.isFinishing());
	}

	/** Stands in for the media provider that the media scanner asks. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so the test can read the scanned path after the provider instance that
		 * Robolectric creates has been called.
		 */
		static String scanned;
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle b = new Bundle();
			// The scanner gets this content URI back as the entry for the scanned file.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static ShareActivity open(Intent in) throws Exception {
		// Takes the activity class from the intent's component, so one helper opens both the
		// snapshot and the GIF share screens.
		ShareActivity a = (ShareActivity) Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().get();
		// Waits until the please-wait view is gone before any field or button is used.
		TestSupport.waitFor(() -> a.findViewById(R.id.erSharePleaseWait).getVisibility() == View.GONE);
		return a;
	}

	/** Save scans the file, lets the scanner go and keeps it, share offers it in a chooser and keeps it, back alone deletes it; a file outside external storage is refused. */
	static void checkShare(Intent in, String field, String type, String extra) throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		ShareActivity a = open(in);
		// Reads the path from this instance's field, because each opening may use its own file.
		File f = new File((String) ReflectionHelpers.getField(a, field));
		a.findViewById(R.id.erSaveButton).performClick();
		TestSupport.waitFor(() -> a.findViewById(R.id.erSavedImageView).getVisibility() == View.VISIBLE);
		assertEquals(f.getCanonicalPath(), Media.scanned);
		// After the scan, the scanner must be disconnected.
		assertFalse(((MediaScannerConnection) ReflectionHelpers.getField(a, "mScanner")).isConnected());
		a.onBackPressed();
		assertTrue(f.exists());

		ShareActivity b = open(in);
		f = new File((String) ReflectionHelpers.getField(b, field));
		b.findViewById(R.id.erShareButton).performClick();
		// Share starts a chooser, and its EXTRA_INTENT is the send intent checked here.
		Intent send = shadowOf(b).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(type, send.getType());
		assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
		b.onBackPressed();
		assertTrue(f.exists());

		ShareActivity c = open(in);
		f = new File((String) ReflectionHelpers.getField(c, field));
		c.onBackPressed();
		// Leaving with neither save nor share deletes the file.
		assertFalse(f.exists());

		// A path in the app's files directory lies outside external storage, so the screen
		// finishes at once.
		in.putExtra(extra, RuntimeEnvironment.getApplication().getFilesDir() + "/x");
		assertTrue(open(in).isFinishing());
	}

	@Test
	public void saveSnapshotRotatesAndShares() throws Exception {
		StandardActivity a = start(StandardActivity.class, null);
		int w = 32, h = 16;
		// Uses 4 bytes per pixel in row-major order; byte 0 is red and byte 2 is blue.
		byte[] frame = new byte[w * h * 4];
		for (int p = 0; p < w * h; p++) {
			// The top-left quarter (x below 16, y below 8) is red and the rest blue, so one corner
			// pixel shows where the frame's top-left ended up.
			boolean red = p % w < w / 2 && p / w < h / 2;
			frame[p * 4] = (byte) (red ? 255 : 0);
			frame[p * 4 + 2] = (byte) (red ? 0 : 255);
		}
		// where the frame's top left corner ends up, per orientation
		int[][] corner = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
		Intent in = null;
		for (int o = 0; o < 4; o++) {
			// Orientation o runs from 0 to 3; each call starts a share screen whose intent names
			// the saved file.
			a.saveSnapshot(frame, w, h, o, "s", "m", true);
			in = shadowOf(a).getNextStartedActivity();
			BufferedImage img = ImageIO.read(new File(in.getStringExtra(SnapshotShareActivity.EXTRA_SNAPSHOT_FILENAME)));
			// Odd orientations swap width and height: o = 1 gives a 16 by 32 image whose pixel
			// (15, 0) must be red.
			int ow = o % 2 == 0 ? w : h, oh = o % 2 == 0 ? h : w;
			assertEquals(ow, img.getWidth());
			assertEquals(oh, img.getHeight());
			int rgb = img.getRGB(corner[o][0] * (ow - 1), corner[o][1] * (oh - 1));
			// JPEG is lossy, so red is checked against thresholds rather than exact values.
			assertTrue(Integer.toHexString(rgb), (rgb >> 16 & 0xff) > 200 && (rgb & 0xff) < 60);
		}
		// The intent from the last orientation is reused for the share checks.
		checkShare(in, "mSnapshotFilename", "image/jpeg", SnapshotShareActivity.EXTRA_SNAPSHOT_FILENAME);
	}

	@Test
	public void saveGifEncodesFramesAndShares() throws Exception {
		StandardActivity a = start(StandardActivity.class, null);
		// The raw frames go to external storage, the only place the share screen accepts a file.
		File data = new File(Environment.getExternalStorageDirectory(), "frames");
		FileOutputStream out = new FileOutputStream(data);
		// Two frames of 4 by 2 pixels at 4 bytes each, written back to back into one file.
		byte[] frame = new byte[4 * 2 * 4];
		for (int f = 0; f < 2; f++) {
			for (int p = 0; p < 8; p++) {
				// The buffer is not cleared between frames: frame 0 sets red and frame 1 adds
				// blue, giving red, then magenta.
				frame[p * 4 + f * 2] = (byte) 255;
			}
			out.write(frame);
		}
		out.close();
		a.saveGif(data.getPath(), 4, 2, 2, new int[] { 100, 250 }, "s", "m", true);
		Intent in = shadowOf(a).getNextStartedActivity();
		ShareActivity g = open(in);
		File gif = new File((String) ReflectionHelpers.getField(g, "mGifFilename"));
		assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), 0, 6));
		ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
		r.setInput(ImageIO.createImageInputStream(gif));
		assertEquals(2, r.getNumImages(true));
		// GIF delays count hundredths of a second, so 100 and 250 ms become 10 and 25.
		int[] delays = { 10, 25 }, colours = { 0xffff0000, 0xffff00ff };
		for (int i = 0; i < 2; i++) {
			IIOMetadataNode m = (IIOMetadataNode) r.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
			assertEquals("" + delays[i], ((IIOMetadataNode) m.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
			// Pixel (3, 1) is the last one in the 4 by 2 frame, checked against each frame's
			// colour.
			assertEquals(colours[i], r.read(i).getRGB(3, 1));
		}
		checkShare(in, "mGifFilename", "image/gif", GifShareActivity.EXTRA_GIF_DATA);
	}
}
