package com.tortarix.hxcamera;

/**
 * Runs once a second; when the countdown of a sent registration runs out without a reply, the
 * block is lifted and the server is reported busy.
 */
class RegCountdownTask implements Runnable {

	final RegActivity activity;

	RegCountdownTask(final RegActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Only a running countdown ticks, so reaching 0 reports result 3 just once.
		if (activity.countdown > 0) {
			activity.countdown--;
			if (activity.countdown == 0) {
				CameraHub.loginBlocked = false;
				activity.showRegResult(3);
			}
		}
	}

}
