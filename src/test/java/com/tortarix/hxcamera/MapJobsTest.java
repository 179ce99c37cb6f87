package com.tortarix.hxcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
		LocationJobsTest.gps(31.23, 121.5, LocationJobsTest.T0 + 600000, 5);
		LocationJobsTest.takePhoto(pics, 0xff0000ff); // blue 3 km north

		pics.findViewById(R.id.btn_title_left).performClick();
		pics.loginPopup.getContentView().findViewById(R.id.btn_map).performClick();
		BDMapActivity map = (BDMapActivity) AppRun.follow(pics);
		AppRun.run(500);
		Set<String> marked = new HashSet<String>();
		for (Object m : NaviHelper.overlayMarkers)
			marked.add(((Marker) m).getPosition().latitude + "," + ((Marker) m).getPosition().longitude);
		assertEquals(Set.of("31.2,121.5", "31.23,121.5"), marked);

		MapView view = (MapView) map.findViewById(R.id.bmapView);
		Point p = view.getMap().getProjection().toScreenLocation(new LatLng(31.2, 121.5));
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		AppRun.run(300);
		assertTrue("the map closes", map.isFinishing());
		Bitmap shown = ((BitmapDrawable) ((ImageView) pics.findViewById(R.id.iv_img)).getDrawable()).getBitmap();
		int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue("the red photo", Color.red(px) > 200 && Color.blue(px) < 60);
		assertTrue("under the album's title", AppRun.texts(pics).contains("trip"));
	}
}
