package com.tortarix.hxcamera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Time;

/**
 * Runs the heartbeat loop (StatusPollingTask) on its own thread.
 */
public class AppStatusService extends Service {
	boolean stopRequested = false;
	Time nowTime = new Time();
	long nextCheckMillis;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		nowTime.setToNow();
		nextCheckMillis = nowTime.toMillis(false);
		new Thread(new StatusPollingTask(this)).start();
	}

	@Override
	public void onDestroy() {
		stopRequested = true;
		super.onDestroy();
	}
}
