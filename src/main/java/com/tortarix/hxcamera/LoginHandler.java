/*
 * Handler for LoginActivity, bound to the looper of the thread that constructs it.
 */
package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Message;

class LoginHandler extends Handler {

	final LoginActivity activity;

	LoginHandler(final LoginActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
	}

}
