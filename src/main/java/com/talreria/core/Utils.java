/*
 * Static helpers used across the app: default values for null, server date parsing, colours built
 * from configuration strings, unit conversion and bitmap joining. It also starts intents that send
 * texts and mail or open downloaded files. Each method keeps no state of its own beyond the shared
 * image loader and the system services it asks for.
 */
package com.talreria.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.Html;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talreria.core.model.DownloadedFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens and the model.
 */
public class Utils {

	/**
	 * The content type for which sendEmail converts the body from HTML to styled text.
	 */
	public static final String EMAIL_CONTENT_TYPE_HTML = "text/html";

	/**
	 * The pattern has no time zone, so parsed times are read in the device's default zone.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Work that gets a drawable: fastAction runs on the calling thread, action hands it to the
	 * UI thread.
	 */
	public interface Action {
		public void fastAction(Drawable d);

		public void action(Drawable d);
	}

	public static String getDefault(String value) {
		return value == null ? "" : value;
	}

	public static Date getDefault(Date value) {
		// A null date becomes the epoch, new Date(0), so callers can compare dates without a null
		// check.
		return value == null ? new Date(0) : value;
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Reads the server's date form, for example "2026-12-15T18:30:00". Null or empty text gives
	 * null.
	 */
	public static Date parseDate(String value) throws ParseException {
		if (isEmpty(value)) {
			return null;
		}
		// A new formatter is made on each call, because SimpleDateFormat keeps state and can't be
		// shared between threads. Locale.US keeps the digits fixed whatever the device language.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value);
	}

	/**
	 * The configuration's font sizes are typographic points; text sizes here are points at 160 dpi
	 * (sp), which a point maps to one to one.
	 */
	public static double toFontPoints(double points) {
		return points;
	}

	/**
	 * "#RRGGBB" or "#AARRGGBB"; an empty value gives black.
	 */
	public static int getColorValue(String color) {
		if (isEmpty(color)) {
			return Color.BLACK;
		}
		// Color.parseColor throws IllegalArgumentException for text it can't read.
		return Color.parseColor(color);
	}

	/**
	 * The colour with its alpha set from an opacity in percent.
	 */
	public static int getColorValue(String color, int opacity) {
		int value = getColorValue(color);
		// Turns the opacity percent into alpha: 50 gives 50 * 255 / 100 = 127, and 100 gives 255.
		// The colour's own alpha is dropped.
		return Color.argb(opacity * 255 / 100, Color.red(value), Color.green(value), Color.blue(value));
	}

	/**
	 * Halfway between the colour and white, same alpha.
	 */
	public static int lighter(int color) {
		// Each channel is averaged with 255, so a red of 0 becomes 127 and a red of 200 becomes
		// 227.
		return Color.argb(Color.alpha(color), (Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2,
				(Color.blue(color) + 255) / 2);
	}

	/**
	 * Lets the calling thread use the network and disk.
	 */
	public static void disableThreadPolicy() {
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
	}

	public static int fromDipToPixels(Context context, int dip) {
		// Scales by screen density and rounds: 10 dip at density 1.5 gives 15 pixels.
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}

	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Loads the image at the given size; the listener gets the bitmap.
	 */
	public static void setDrawable(String url, int width, int height, ImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(url, new ImageSize(width, height), listener);
	}

	/**
	 * The two bitmaps side by side, first on the left.
	 */
	public static Bitmap concatBitmap(Bitmap left, Bitmap right) {
		// The result is as wide as both bitmaps and as tall as the taller one. For example, 100x50
		// and 80x70 give 180x70, and the shorter bitmap leaves a transparent strip below it.
		Bitmap result = Bitmap.createBitmap(left.getWidth() + right.getWidth(),
				Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(left, 0, 0, null);
		// The right bitmap starts at the left one's width, so the two touch without overlapping.
		canvas.drawBitmap(right, left.getWidth(), 0, null);
		return result;
	}

	public static void sendSMS(Activity activity, String number, String body) {
		// The smsto scheme opens a messaging app addressed to the number, with the body filled in
		// through the sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		activity.startActivity(intent);
	}

	public static void sendEmail(Activity activity, String address, String subject, String content, String contentType) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(contentType);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// An HTML body is sent as styled text from Html.fromHtml; any other type is sent as the
		// raw string.
		intent.putExtra(Intent.EXTRA_TEXT, EMAIL_CONTENT_TYPE_HTML.equals(contentType) ? Html.fromHtml(content) : content);
		// The chooser, titled with the subject, lets the user pick the mail app each time.
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	/**
	 * Opens a downloaded file in the app that views its type.
	 */
	public static void viewDownloadedFile(Activity activity, DownloadedFile df) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(df.getFile().getName());
		// The extension is lower-cased before the lookup, so "Report.PDF" finds the same type as
		// "report.pdf".
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(df.getFile()), type);
		activity.startActivity(intent);
	}
}
