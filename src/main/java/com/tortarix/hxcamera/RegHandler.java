package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Message;

/**
 * Bound to the creating thread's looper; every message is ignored.
 */
class RegHandler extends Handler {

	final RegActivity activity;

	RegHandler(final RegActivity activity) {
		// The no-argument constructor throws when the creating thread has no looper.
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
	}

}
