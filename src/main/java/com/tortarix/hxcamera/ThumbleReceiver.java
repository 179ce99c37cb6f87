/*
 * Broadcast receiver for ThumbleActivity that checks the action against CameraHub.routeAction
 * ignoring case and takes no step for that or any other action.
 */
package com.tortarix.hxcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ThumbleReceiver extends BroadcastReceiver {
	final ThumbleActivity thumbleActivity;
	
	ThumbleReceiver(ThumbleActivity thumbleActivity) {
		this.thumbleActivity = thumbleActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equalsIgnoreCase(CameraHub.routeAction)) {
			
		}
	}
}
