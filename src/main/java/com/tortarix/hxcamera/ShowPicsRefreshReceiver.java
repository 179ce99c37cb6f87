/*
 * Broadcast receiver that refreshes the ShowPics title button when the user-center action arrives;
 * the action is compared ignoring case, and other actions change nothing.
 */
package com.tortarix.hxcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShowPicsRefreshReceiver extends BroadcastReceiver {
	final ShowPics showPics;
	
	ShowPicsRefreshReceiver(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equalsIgnoreCase(CameraHub.userCenterAction)) {
			showPics.updateTitleButton();
		}
	}
}
