package com.tortarix.hxcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RegReceiver extends BroadcastReceiver {

	final RegActivity activity;

	RegReceiver(final RegActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Actions are compared ignoring case; a routeAction broadcast leaves the screen unchanged.
		if (action.equalsIgnoreCase(CameraHub.routeAction)) {
		}
	}

}
