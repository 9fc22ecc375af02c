/*
 * Stand-in for the GCM client library's receiver: hands each push event to the app's
 * GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	static final String SERVICE_CLASS = "com.talreria.core.GCMIntentService";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Fixed name; the library uses the package name plus .GCMIntentService.
		intent.setClassName(context, SERVICE_CLASS);
		context.startService(intent);
	}
}
