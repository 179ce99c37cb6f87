package com.tortarix.hxcamera;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tortarix.vh.hxcamera.R;

/**
 * Posts a status bar notification while the app is in the background.
 */
class NotificationHelper {
	final Context context;

	NotificationHelper(Context context) {
		this.context = context;
	}

	void showNotification(String title, String ticker, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(ticker).setContentTitle(title).setContentText(text).setAutoCancel(true).build();
		// Fixed id 1: each call replaces the shown notification instead of adding another.
		manager.notify(1, notification);
	}
}
