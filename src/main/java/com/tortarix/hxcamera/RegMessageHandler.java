package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Gets the registration reply (what 17, result in arg1) as CameraHub.accountHandler.
 */
public class RegMessageHandler extends Handler {

	final RegActivity activity;

	public RegMessageHandler(final RegActivity activity, final Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		// Only 17 is handled; zeroing the countdown keeps RegCountdownTask from also reporting
		// result 3.
		switch (msg.what) {
		case 17:
			// the reply came, so the countdown stops
			activity.countdown = 0;
			activity.showRegResult(msg.arg1);
			break;
		}
	}

}
