/*
 * Handler for the start activity: message 100 launches ShowPics, stores that intent in
 * CameraHub.lastIntent and finishes the start activity; other codes are ignored.
 */
package com.tortarix.hxcamera;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class StartActivityHandler extends Handler {
	final StartActivity activity;
	
	StartActivityHandler(StartActivity activity) {
		// The no-argument constructor binds to the creating thread's Looper, so that thread must
		// have one.
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100: // start ShowPics activity now
			Intent intent = new Intent(activity, ShowPics.class);
			CameraHub.lastIntent = intent;
			activity.startActivity(intent);
			activity.finish();
			break;
		default:
			break;
		}
	}
}
