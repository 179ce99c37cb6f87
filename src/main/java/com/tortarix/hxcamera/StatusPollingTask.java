package com.tortarix.hxcamera;

import android.content.Intent;

/**
 * Background loop that broadcasts a heartbeat about once a second until stopRequested is set.
 */
class StatusPollingTask implements Runnable {
	final AppStatusService service;
	
	StatusPollingTask(AppStatusService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		try {
			while (!service.stopRequested) { // runs until stopRequested is set
				service.nowTime.setToNow();
				long nowMillis = service.nowTime.toMillis(false);
				Intent intent = new Intent("com.tortarix.hxcamera.appservice");
				service.sendBroadcast(intent);
				// Once the clock passes nextCheckMillis by over 30 s, the next check moves 90 s
				// ahead, e.g. at 100000 ms it becomes 190000.
				if (nowMillis - service.nextCheckMillis > 30000) {
					service.nextCheckMillis = nowMillis + 90000; // 1.5 min later check again
					CameraHub.myService.restartRequested = true;
					// The restart flag is set before the 2 s wait so the service sees it before
					// the second broadcast.
					Thread.sleep(2000); // wait 2s
					intent = new Intent("com.tortarix.hxcamera.service");
					service.sendBroadcast(intent);
				}
				Thread.sleep(947);
			}
			// The flag is reset only on a normal exit; after an exception it stays set.
			service.stopRequested = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
