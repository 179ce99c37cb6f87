package com.tortarix.hxcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.vh.hxcamera.R;

/** Job 12: the map of the album marks each spot; tapping a spot shows its photo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest {
	@Test
	public void tappingASpotShowsItsPhoto() throws Exception {
		ShowPics pics = LocationJobsTest.openCamera("trip");
		LocationJobsTest.gps(31.2, 121.5, LocationJobsTest.T0, 5);
		LocationJobsTest.takePhoto(pics, 0xffff0000); // red at the first spot
		// 600000 ms is ten minutes after the first fix.
		LocationJobsTest.gps(31.23, 121.5, LocationJobsTest.T0 + 600000, 5);
		LocationJobsTest.takePhoto(pics, 0xff0000ff); // blue 3 km north

		pics.findViewById(R.id.btn_title_left).performClick();
		pics.loginPopup.getContentView().findViewById(R.id.btn_map).performClick();
		BDMapActivity map = (BDMapActivity) AppRun.follow(pics);
		AppRun.run(500);
		Set<String> marked = new HashSet<String>();
		for (Object m : NaviHelper.overlayMarkers)
			marked.add(((Marker) m).getPosition().latitude + "," + ((Marker) m).getPosition().longitude);
		// The keys come from double toString, so a marker matches only if it sits exactly on a
		// fix.
		assertEquals(Set.of("31.2,121.5", "31.23,121.5"), marked);

		MapView view = (MapView) map.findViewById(R.id.bmapView);
		Point p = view.getMap().getProjection().toScreenLocation(new LatLng(31.2, 121.5));
		long t = SystemClock.uptimeMillis();
		// The tap lands 5 px off the projected point, so it hits only through the marker's touch
		// area.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		// UP 80 ms after DOWN at the same place makes a tap, not a drag or long press.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		AppRun.run(300);
		assertTrue("the map closes", map.isFinishing());
		Bitmap shown = ((BitmapDrawable) ((ImageView) pics.findViewById(R.id.iv_img)).getDrawable()).getBitmap();
		// The centre pixel of a one-colour JPEG; the bounds leave room for compression error.
		int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue("the red photo", Color.red(px) > 200 && Color.blue(px) < 60);
		assertTrue("under the album's title", AppRun.texts(pics).contains("trip"));
	}

	@Test
	public void holdingBackClosesTheMapAndLetsTheScreenSleep() throws Exception {
		ShowPics pics = LocationJobsTest.openCamera("trip");
		pics.findViewById(R.id.btn_title_left).performClick();
		pics.loginPopup.getContentView().findViewById(R.id.btn_map).performClick();
		ActivityController<BDMapActivity> ctl = Robolectric.buildActivity(BDMapActivity.class,
				shadowOf(pics).getNextStartedActivity()).setup();
		BDMapActivity map = ctl.get();
		AppRun.run(300);
		long t = SystemClock.uptimeMillis();
		for (int repeat = 0; repeat < 3; repeat++) // Back held: the key repeats
			map.dispatchKeyEvent(new KeyEvent(t, t + 50 * repeat, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat));
		map.dispatchKeyEvent(new KeyEvent(t, t + 200, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		assertTrue("the map closes", map.isFinishing());
		ctl.pause().stop().destroy(); // the system's part: the closed screen goes
		// The latest wake lock must be released once the map screen is destroyed.
		assertFalse("the screen may turn off", ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
