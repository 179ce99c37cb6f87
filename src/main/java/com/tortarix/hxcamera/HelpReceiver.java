/*
 * Broadcast receiver for HelpActivity; it reads the intent's action and compares it with
 * CameraHub.routeAction, ignoring case.
 */
package com.tortarix.hxcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HelpReceiver extends BroadcastReceiver {

	final HelpActivity activity;

	HelpReceiver(final HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (action.equalsIgnoreCase(CameraHub.routeAction)) {
		}

	}

}
