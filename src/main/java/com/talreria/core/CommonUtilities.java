/*
 * Sends in-app messages as a broadcast with a fixed action and a single "message" extra, so any
 * receiver registered for DISPLAY_MESSAGE_ACTION gets them.
 */
package com.talreria.core;

import android.content.Context;
import android.content.Intent;

/**
 * Push helpers shared by the GCM service and the application.
 */
public final class CommonUtilities {

	static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Hands a message to the application's receiver.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
