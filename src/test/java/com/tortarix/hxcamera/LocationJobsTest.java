package com.tortarix.hxcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.tortarix.navigation.NavType;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.Style;
import com.tortarix.vh.hxcamera.R;

/** Job 13: fixes are stored with new photos; the loaded album's spots are hinted from the fixes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationJobsTest {
	/**
	 * A fixed start for fix times, in epoch milliseconds; later fixes are offsets from it.
	 */
	static final long T0 = 1700000000000L;

	@Test
	public void fixesGoWithPhotosAndHintTheSpots() throws Exception {
		// input: the current album is a guide with one named spot (50 m north of where the walk starts)
		NaviHelper.navSettings.clearRoute();
		// y is minus latitude × 100000, so -3120045 lies 45 units (0.00045°) north of the start's
		// -3120000.
		NaviHelper.navSettings.addRoadEntry(true, 12150000, -3120045, 0, (byte) 0, 0, "石塔", "", "", (byte) 0, (byte) 0,
				"", (short) 0, (short) 0, "");
		NaviHelper.navSettings.saveNamedFile(NaviHelper.photoDir, "walk.nav");
		NaviHelper.writeStringFile(NaviHelper.photoDir, CameraHub.photumFile, "walk.nav");
		ShowPics pics = openCamera(null);

		gps(31.2, 121.5, T0, 5);
		takePhoto(pics, 0xffff0000);
		// A stored position is longitude × 100000 and minus latitude × 100000: 121.5 gives
		// 12150000 and 31.2 gives -3120000.
		assertEquals(new Point(12150000, -3120000), lastSpot());
		for (int i = 1; i <= 4; i++) // walking north, 11 m every 6 s
			gps(31.2 + i * 0.0001, 121.5, T0 + i * 6000, 5);
		// Four fixes near the spot bring a single hint, not one per fix.
		assertEquals("石塔", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		// A network fix, coarser at 40 m and a minute later, is the only new fix before the second
		// photo.
		fix(LocationManager.NETWORK_PROVIDER, 31.21, 121.51, T0 + 60000, 40);
		takePhoto(pics, 0xff0000ff);
		// 121.51 and 31.21 give 12151000 and -3121000, so the photo took the network fix.
		assertEquals(new Point(12151000, -3121000), lastSpot());
	}

	static Point lastSpot() {
		// count - 1 is the newest record.
		return NaviHelper.navSettings.guideManager.stops[NaviHelper.navSettings.guideManager.count - 1].position;
	}

	/** Launcher to the photo screen in camera mode; a first start names the album there. */
	static ShowPics openCamera(String album) throws Exception {
		// These statics outlive a test, so each start resets them to the same state.
		NaviHelper.navType = NavType.NAVTYPENon; // no guidance left running by an earlier test
		NaviHelper.gpsPrevious = new Style();
		NaviHelper.guideCooldown = 0;
		AppRun.startServer();
		Activity start = AppRun.launch();
		// The launcher hands over to the next screen only after this wait.
		AppRun.run(2500);
		ShowPics pics = (ShowPics) AppRun.follow(start);
		if (album != null) {
			IntentForResult ask = shadowOf(pics).getNextStartedActivityForResult();
			Activity name = AppRun.startActivity(ask.intent);
			((EditText) name.findViewById(R.id.name_edit)).setText(album);
			name.findViewById(R.id.name_ok).performClick();
			shadowOf(pics).receiveResult(ask.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		}
		AppRun.run(300);
		return pics;
	}

	static void gps(double lat, double lon, long time, float accuracy) {
		fix(LocationManager.GPS_PROVIDER, lat, lon, time, accuracy);
	}

	/** The device's part: a fix from the provider reaches the listeners the app registered. */
	static void fix(String provider, double lat, double lon, long time, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(time);
		// Milliseconds × 1000000 gives nanoseconds, so elapsed time and fix time move together.
		l.setElapsedRealtimeNanos(time * 1000000L);
		l.setAccuracy(accuracy);
		l.setSpeed(1.5f);
		LocationManager lm = (LocationManager) NaviHelper.appContext.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		AppRun.run(100);
	}

	/** The snap button, then the camera app's part: a JPEG of one colour at EXTRA_OUTPUT. */
	static void takePhoto(ShowPics pics, int color) throws Exception {
		pics.findViewById(R.id.btn_next).performClick();
		IntentForResult camera = shadowOf(pics).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		// EXTRA_OUTPUT is a file Uri, so its path is where the app expects the JPEG.
		FileOutputStream f = new FileOutputStream(out.getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
		f.close();
		// No result data: the app reads the photo from the EXTRA_OUTPUT file.
		shadowOf(pics).receiveResult(camera.intent, Activity.RESULT_OK, null);
		AppRun.run(1100); // photo names count seconds
	}
}
