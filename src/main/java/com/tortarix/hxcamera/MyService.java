package com.tortarix.hxcamera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the connection to the server: registers itself as CameraHub.myService and opens the UDP
 * client.
 */
public class MyService extends Service {
	boolean restartRequested = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound: binding gets no interface.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before openUdpClient runs, so CameraHub.myService is already this service.
		CameraHub.myService = this;
		CameraHub.openUdpClient();
	}
}
