/*
 * Runs once per process when the application starts, before any activity. After App's own
 * onCreate, it sets up the shared ImageLoader with default settings, creates the gateway client
 * and starts two background services, in that order.
 */
package com.talreria.core;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talreria.stubs.CyberGateway;

/**
 * The application: App's process-wide set-up, the image loader that Utils.setDrawable uses and
 * the venue gateway client; starts the notification-group and local-notification services.
 */
public class CybergatewayApp extends App {

	public CyberGateway mCyberGateway;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mCyberGateway = new CyberGateway();
		startService(new Intent(this, NotificationService.class));
		startService(new Intent(this, LocalNotificationService.class));
	}
}
