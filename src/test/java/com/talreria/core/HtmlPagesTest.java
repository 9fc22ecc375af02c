/*
 * Drives HTMLViewActivity under Robolectric. offers walks from the home's second tab to the offers
 * page, and loaded waits for that page's HTML. The tests call the WebViewClient directly with URLs
 * to see which are handled in place, which start activities and which load nothing. The scanner
 * round trip passes its result through HTMLViewActivity's static barCode and lastURL fields, which
 * are cleared once resume delivers the code.
 */
package com.talreria.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * A category's HTML page: its links, the scanner round trip, back, and loadHTMLPage's redirects.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlPagesTest {

	static final String GAME = "http://127.0.0.1:18089/files/game.html";

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStart();
	}

	static ShadowWebView loaded(WebView w) throws Exception {
		TestSupport.waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		// The page is loaded as data with a base URL rather than by address; the text check
		// confirms it is the offers page.
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("Welcome Offer"));
		return shadowOf(w);
	}

	/**
	 * The home's second tab opens with the multi-view category "offers": its HTML page.
	 */
	static ActivityController<HTMLViewActivity> offers() throws Exception {
		FragmentTabsPager home = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
		// Both the tab creation and the next screen's start happen asynchronously, so each is
		// polled.
		TestSupport.waitFor(() -> home.getSupportActionBar().getTabCount() == 2);
		home.getSupportActionBar().setSelectedNavigationItem(1);
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals("offers", in.getStringExtra("category"));
		return Robolectric.buildActivity(HTMLViewActivity.class, in).setup();
	}

	@Test
	public void htmlViewLinksScanAndBack() throws Exception {
		ActivityController<HTMLViewActivity> c = offers();
		HTMLViewActivity a = c.get();
		WebView w = (WebView) a.findViewById(R.id.htmlWebview);
		WebViewClient client = loaded(w).getWebViewClient();
		// true means the client consumed the link; a ContentList link starts a list for the
		// category after the slash.
		assertTrue(client.shouldOverrideUrlLoading(w, "dfmp://ContentList/news"));
		assertEquals("news", shadowOf(a).getNextStartedActivity().getStringExtra("category"));
		w.loadUrl(GAME);
		// Calling onPageFinished by hand makes GAME the current page, which the scanner intent
		// then carries as LAST_URL.
		client.onPageFinished(w, GAME);
		assertTrue(client.shouldOverrideUrlLoading(w, "dfmp://barcode"));
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(GAME, scan.getStringExtra(HTMLViewActivity.LAST_URL));

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// An all-zero frame holds no code, so the capture keeps running and no result is stored.
		capture.decode(new byte[120 * 120], 120, 120);
		assertFalse(capture.isFinishing());
		assertNull(HTMLViewActivity.barCode);
		BitMatrix m = new QRCodeWriter().encode("PRIZE-42", BarcodeFormat.QR_CODE, 120, 120);
		byte[] frame = new byte[120 * 120];
		// The frame is row-major, so byte i is pixel (i % 120, i / 120); set modules become 0 and
		// the rest 255, giving a dark code on a light ground.
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (byte) (m.get(i % 120, i / 120) ? 0 : 255);
		}
		capture.decode(frame, 120, 120);
		assertTrue(capture.isFinishing());
		assertEquals(GAME, HTMLViewActivity.lastURL);

		// Pausing and resuming delivers the stored code to the page as a JavaScript call and
		// clears both statics.
		c.pause().resume();
		assertEquals("javascript:getBarCodeResult(\"PRIZE-42\")", shadowOf(w).getLastLoadedUrl());
		assertNull(HTMLViewActivity.barCode);
		assertNull(HTMLViewActivity.lastURL);
		// a page recreated after the scan gets the result once it has loaded again
		HTMLViewActivity.barCode = "PRIZE-43";
		HTMLViewActivity.lastURL = GAME;
		WebView r = (WebView) Robolectric.buildActivity(HTMLViewActivity.class, a.getIntent()).setup().get().findViewById(R.id.htmlWebview);
		assertEquals(GAME, shadowOf(r).getLastLoadedUrl());
		shadowOf(r).getWebViewClient().onPageFinished(r, GAME);
		assertEquals("javascript:getBarCodeResult(\"PRIZE-43\")", shadowOf(r).getLastLoadedUrl());

		shadowOf(w).pushEntryToHistory("a");
		shadowOf(w).pushEntryToHistory("b");
		// With two history entries the first back goes back inside the web view without a dialog;
		// the next one shows a dialog whose positive button finishes the activity.
		a.onBackPressed();
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(a::isFinishing);
	}

	@Test
	public void loadHtmlPageRedirects() throws Exception {
		HTMLViewActivity a = offers().get();
		FrameLayout parent = new FrameLayout(a);
		// loadHTMLPage adds its own WebView to the given parent, here a fresh FrameLayout, so the
		// view is child 0.
		a.loadHTMLPage("offers", parent, a);
		WebView w = (WebView) parent.getChildAt(0);
		WebViewClient client = loaded(w).getWebViewClient();
		// Redirect markers whose target is javascript: or file: are consumed but load nothing.
		assertTrue(client.shouldOverrideUrlLoading(w, "http://x//redirect/javascript:alert(1)"));
		assertTrue(client.shouldOverrideUrlLoading(w, "http://x//inbrowserurlredirect/file:///sdcard/a"));
		assertNull(shadowOf(w).getLastLoadedUrl());
		// The marker matches regardless of case, and an http target loads in the same view.
		assertTrue(client.shouldOverrideUrlLoading(w, "http://x//Redirect/" + GAME));
		assertEquals(GAME, shadowOf(w).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(w, "http://x//inbrowserurlredirect/HTTPS://a/b"));
		assertEquals("HTTPS://a/b", shadowOf(w).getLastLoadedUrl());
		// A plain web link returns false, leaving the WebView to load it itself, and starts no
		// activity.
		assertFalse(client.shouldOverrideUrlLoading(w, "http://example.com/"));
		assertNull(shadowOf(a).getNextStartedActivity());
		// A link with another scheme goes out as an ACTION_VIEW intent carrying the URL as its
		// data.
		assertTrue(client.shouldOverrideUrlLoading(w, "vnd.youtube:abc"));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("vnd.youtube:abc", i.getDataString());
		// Content links open the entry named after the slash.
		assertTrue(client.shouldOverrideUrlLoading(w, "dfmp://Content/offers-welcome"));
		assertEquals("offers-welcome", shadowOf(a).getNextStartedActivity().getStringExtra("entryId"));
	}
}
