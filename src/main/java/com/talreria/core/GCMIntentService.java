/*
 * Handles push-service callbacks. Each callback reports a localized status string through
 * CommonUtilities.displayMessage, and registration also keeps the id in a static field. Incoming
 * messages go to generateNotification, which reads the alert text and the dfmp link from the
 * extras, takes a target kind and id from the link's path, and posts a notification whose tap
 * opens RedirectActivity with ListViewActivity named as the destination. The static currentURL
 * keeps the last link across messages, so a repeated non-empty link is not notified twice in a
 * row.
 */
package com.talreria.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Random;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * A new random value is taken for each notification, so one notification does not replace
	 * another as it would with a fixed id.
	 */
	static int notificationId = -1;

	public static Random random = new Random();

	static int onRecieveCounter = 0;

	/**
	 * The last link handled; each new link is compared with it to drop consecutive repeats.
	 */
	private static String currentURL = "dummy";

	private static String pushURL = "";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		// Each construction of the service replaces the shared static Random.
		random = new Random();
	}

	public static String regId = null;

	@Override
	protected void onRegistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_registered));
		// Static so other code can read it; onUnregistered leaves it unchanged.
		regId = registrationId;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_unregistered));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = getString(R.string.gcm_message);
		CommonUtilities.displayMessage(context, message);
		// The intent must carry extras, because generateNotification reads the bundle without
		// checking it for null.
		generateNotification(context, intent);

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		// The base class decides whether a retry happens.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 * 
	 * @param context
	 */
	private static void generateNotification(Context context,Intent payloadIntent) {
		int icon = R.drawable.icon;
		boolean isContentList = false;
		boolean isMapList = false;
		String message = "";
		Bundle bundle = payloadIntent.getExtras();
		// A missing alert leaves the message empty; a missing dfmp sets pushURL back to empty.
		if (bundle.getString("alert") != null) {
			message = bundle.getString("alert");
		}
		if (bundle.getString("dfmp") != null) {
			pushURL = bundle.getString("dfmp");
		} else {
			pushURL = "";
		}
		
		// Posts when the link differs from the previous one or is empty. For example, two messages
		// that both carry ContentList/42 give one notification, while two messages with no link
		// give two.
		if (!currentURL.equals(pushURL) || pushURL.equals("")) {
			currentURL = pushURL;
			String cid = "";
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			String title = context.getString(R.string.app_name);
			Intent notificationIntent = new Intent(context,
					ListViewActivity.class);
			boolean isRecognized = false;
			// The checks run in order and the first match wins, and cid is the text after the
			// marker. For example, a link ending in ContentList/42 gives cid 42, because 12 is the
			// length of ContentList/.
			if (currentURL.contains("ContentList")) {
				isRecognized = true;
				isContentList = true;
				cid = currentURL.substring(currentURL.indexOf("ContentList/")
						+ 12);
			} else if (currentURL.contains("ContentGroup")) {
				isRecognized = true;
				isContentList = true;
				cid = currentURL.substring(currentURL.indexOf("ContentGroup/")
						+ 13);
			} else if (currentURL.contains("Content/")) {
				isContentList = false;
				cid = currentURL.substring(currentURL.indexOf("Content/") + 8);
				isRecognized = true;
			} else if (currentURL.contains("Dial/")) {
				isContentList = false;
				cid = currentURL.substring(currentURL.indexOf("Dial/") + 5);
				isRecognized = true;
			} else if (currentURL.contains("Map/")) {
				isContentList = false;
				cid = currentURL.substring(currentURL.indexOf("Map/") + 4);
				isRecognized = true;
			} else if (currentURL.contains("MapList/")) {
				isContentList = false;
				isMapList = true;
				cid = currentURL.substring(currentURL.indexOf("MapList/") + 8);
				isRecognized = true;
			} else if (currentURL.contains("Item/")) {
				isContentList = false;
				cid = currentURL.substring(currentURL.indexOf("Item/") + 5);
				isRecognized = true;
			}
			// A non-empty link that is not recognized skips these extras and keeps
			// ListViewActivity as the target. An empty link gets the extras with an empty cid.
			// isContent is the inverse of isContentList, so it is true for Content, Dial, Map,
			// MapList and Item links and for an empty link.
			if (isRecognized || pushURL.equals("")) {
				notificationIntent.putExtra("category_push", cid);
				notificationIntent.putExtra("isContent", !isContentList);
				notificationIntent.putExtra("isMapList", isMapList);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// setClass replaces ListViewActivity with RedirectActivity; the list screen stays
				// named only in the CLASS_NAME extra.
				notificationIntent.setClass(context, RedirectActivity.class);
				notificationIntent.putExtra(RedirectActivity.CLASS_NAME,
						RedirectActivity.LIST_VIEW_ACTIVITY);

			}
			notificationId = random.nextInt();
			// A separate random request code gives each notification its own PendingIntent, so
			// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification.
			Random generator = new Random();

			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					generator.nextInt(), notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, message, contentIntent);
			
			// This layout replaces the content view that setLatestEventInfo set; the tap intent
			// set there stays.
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_three_lines);
			
			contentView.setTextViewText(R.id.subject, context.getResources().getString(R.string.app_name));
            contentView.setTextViewText(R.id.message, message);
            notification.contentView = contentView;

			// Removed from the status bar when tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(notificationId, notification);
		}
	}

}
