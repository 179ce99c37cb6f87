package com.tortarix.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.tortarix.hxcamera.DeviceApplication;

/**
 * The rules route guidance rests on, fed as the location listeners feed them
 * (NavController.updateLocation: x = lon*1e5, y = -lat*1e5, seconds, speed, heading/2, accuracy).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class GuidanceRulesTest {
	static final int X = 12150000, Y = -3120000; // 121.5E 31.2N, 1 unit about 1 m

	@Before
	public void walkerWithEmptyAlbum() {
		// These are static and carry over between tests, so each test starts with fresh fixes, no
		// cooldown and an empty route.
		NaviHelper.navType = NavType.NAVTYPEWalker;
		NaviHelper.gpsPrevious = new Style();
		NaviHelper.gpsCurrent = new Style();
		NaviHelper.guideCooldown = 0;
		NaviHelper.navSettings.clearRoute();
		NaviHelper.navSettings.guideType = 6; // camera mode
	}

	static boolean fix(int dx, int dy, int t, float speed, float accuracy) {
		NavController.updateLocation(X + dx, Y + dy, t, speed, (byte) 0, accuracy);
		return NaviHelper.fixAccepted;
	}

	static void stop(int dx, int dy, String title) {
		NaviHelper.navSettings.addPicture(true, X + dx, Y + dy, 0, (byte) 0, 0, title, "", "", (byte) 0, (byte) 0, "",
				(short) 0, (short) 0, title + ".jpg");
	}

	@Test
	public void gpsFixFilter() {
		stop(300, 0, "远处");
		int t = 5000;
		assertTrue("first fix", fix(0, 0, t, 1.5f, 5));
		assertFalse("repeated time", fix(0, 0, t, 1.5f, 5));
		assertFalse("older time", fix(0, 0, t - 5, 1.5f, 5));
		assertTrue("walking", fix(2, 0, t + 2, 1.5f, 5));
		assertFalse("too slow", fix(3, 0, t + 3, 0.3f, 5));
		assertFalse("accuracy 20 m or worse is not offered", fix(4, 0, t + 4, 1.5f, 25));
		assertTrue("no speed: taken from the move", fix(6, 0, t + 5, 0f, 5));
		assertFalse("no speed, no move", fix(6, 0, t + 6, 0f, 5));
		assertFalse("speed leaps by 7 m/s in a second", fix(8, 0, t + 7, 12f, 5));
		assertFalse("jump of 300 m in 2 s", fix(300, 0, t + 9, 1.5f, 5));
		// The stop lies at dx 300, which only the rejected jump reached.
		assertEquals("a rejected fix inside a stop gives no hint", null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopHints() throws Exception {
		stop(0, 0, "古桥");
		stop(0, -45, "石塔"); // 50 m north
		int t = 7000;
		// 27 units is about 30 m, since 1e-5 degree of latitude is about 1.11 m.
		fix(0, 27, t, 1.5f, 5);
		assertEquals("30 m away: no hint", 0, ShadowToast.shownToastCount());
		fix(0, 4, t + 10, 1.5f, 5);
		assertEquals("inside the stop's 10 m", "古桥", ShadowToast.getTextOfLatestToast());
		fix(0, 2, t + 12, 1.5f, 5);
		assertEquals("once per stop", 1, ShadowToast.shownToastCount());
		fix(0, -42, t + 30, 1.5f, 5);
		assertEquals("the next stop within the cooldown (2 min) is held back", 1, ShadowToast.shownToastCount());
		// The first hint came at t + 10, so the 2-minute cooldown ended at t + 130.
		fix(0, -44, t + 200, 1.5f, 5);
		assertEquals("and given when the cooldown is over", "石塔", ShadowToast.getTextOfLatestToast());
		fix(0, -45, t + 202, 1.5f, 5);
		assertEquals(2, ShadowToast.shownToastCount());

		stop(0, -90, ""); // a photo spot with a voice: the voice plays, no toast
		NaviHelper.navSettings.guideManager.setVoiceFile((short) 3, (short) 0, "v.wav", true);
		File wav = new File(NaviHelper.wavDir, "v.wav");
		wav.createNewFile();
		// Robolectric's MediaPlayer needs media info registered for the path, or it cannot prepare
		// the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The player is created inside guidance, so it is captured here to check that it plays.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		fix(0, -88, t + 400, 1.5f, 5);
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(players.get(0).isPlaying());
	}
}
