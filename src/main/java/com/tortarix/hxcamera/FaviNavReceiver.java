/*
 * Broadcast receiver for FaviNavActivity; it reads the intent's action and compares it with
 * CameraHub.routeAction, ignoring case.
 */
package com.tortarix.hxcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FaviNavReceiver extends BroadcastReceiver {

	final FaviNavActivity activity;

	FaviNavReceiver(final FaviNavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (action.equalsIgnoreCase(CameraHub.routeAction)) {
		}

	}

}
