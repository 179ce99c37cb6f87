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
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(ticker).setContentTitle(title).setContentText(text).setAutoCancel(true).build();
		nm.notify(1, n);
	}
}
