package com.tortarix.hxcamera;

import android.Manifest;
import android.os.Environment;

import java.time.Duration;
import java.time.Instant;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The device's part under Robolectric: a clock on the real date, the SD card mounted, and the
 * permissions the app asks for granted by the user, before the app's own onCreate runs.
 */
public class DeviceApplication extends HXZJApplication {
	/**
	 * Clock, storage and permissions are set before super.onCreate, so the app's own start already
	 * sees them.
	 */
	@Override
	public void onCreate() {
		// The device's clock shows the real date and time; the runs let it move on from there.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().toEpochMilli() - ShadowSystem.currentTimeMillis()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowApplication app = org.robolectric.Shadows.shadowOf(this);
		app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Last, so anything the app checks at start finds the device state prepared above.
		super.onCreate();
	}
}
