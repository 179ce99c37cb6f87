package com.tortarix.hxcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.RouteGuide;
import com.tortarix.vh.hxcamera.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10, uploading the album, and the upload's step order and marks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class UploadJobsTest {
	/**
	 * Uploaded files are read back from here, under hxpng, thumb, hxwav and spd, to check what the
	 * server received.
	 */
	static final File SERVER = new File("target/server-data");

	/**
	 * Makes album <name>.nav the current one: two spots, photos 0_0_<t>.jpg and 0_0_<t+100>.jpg
	 * with their thumbnails, the second with voice 0_0_<t+200>.wav (each file holds its name).
	 * Returns the photo, thumbnail and voice names.
	 */
	static String[] seedAlbum(String name, long t) throws Exception {
		// The order is photo, its thumbnail, photo, its thumbnail, voice. The dirs array below and
		// the one in uploadAlbum must follow it. With t = 1700000000 the voice is
		// 0_0_1700000200.wav.
		String[] f = { "0_0_" + t + ".jpg", "_0_0_" + t + ".jpg", "0_0_" + (t + 100) + ".jpg",
				"_0_0_" + (t + 100) + ".jpg", "0_0_" + (t + 200) + ".wav" };
		RouteGuide g = new RouteGuide();
		g.addPicture(true, 11600000, 4000000, 0, (byte) 0, 0, "", "", "", (byte) 0, (byte) 0, "", (short) 0, (short) 0, f[0]);
		g.addPicture(true, 11601000, 4000000, 0, (byte) 0, 0, "", "", "", (byte) 0, (byte) 0, "", (short) 0, (short) 0, f[2]);
		// Spot 2 is the second picture added; GuidanceRulesTest likewise gives its third stop
		// index 3.
		g.guideManager.setVoiceFile((short) 2, (short) 0, f[4], true);
		String[] dirs = { NaviHelper.imagesDir, NaviHelper.thumbDir, NaviHelper.imagesDir, NaviHelper.thumbDir, NaviHelper.wavDir };
		// Each file holds its own name, so the server copy can be compared byte for byte.
		for (int i = 0; i < f.length; i++)
			Files.write(new File(dirs[i], f[i]).toPath(), f[i].getBytes());
		g.startRoadName = name;
		g.saveNamedFile(NaviHelper.photoDir, name + ".nav");
		// The album is saved before photumFile points at it, so the current album always names an
		// existing file.
		NaviHelper.writeStringFile(NaviHelper.photoDir, CameraHub.photumFile, name + ".nav");
		return f;
	}

	/** The photo screen as the splash starts it, switched to view mode through its menu. */
	static ShowPics open() throws Exception {
		ShowPics p = (ShowPics) AppRun.startActivity(new Intent(RuntimeEnvironment.getApplication(), ShowPics.class));
		menu(p, R.id.btn_change);
		return p;
	}

	static void menu(ShowPics p, int id) {
		// This opens the title-bar popup and clicks the item. run(100) lets the dialogs it posts
		// show before the caller looks.
		p.findViewById(R.id.btn_title_makenav).performClick();
		p.cameraPopup.getContentView().findViewById(id).performClick();
		AppRun.run(100);
	}

	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		AppRun.run(100);
	}

	/** Upload from the menu when logged in: the keep-days notice, then the steps to the end. */
	static String upload(ShowPics p) {
		// The returned toast is then this upload's toast, or null if none came, never an earlier
		// one.
		ShadowToast.reset();
		menu(p, R.id.btn_upload);
		answer(DialogInterface.BUTTON_POSITIVE);
		// If this times out after 10 s, the latest toast is still returned.
		AppRun.runUntil(() -> !p.uploadDialog.isShowing(), 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** What an upload of the current album would send, in order: step index and file. */
	static List<String> steps() {
		RouteGuide g = NaviHelper.navSettings;
		List<String> out = new ArrayList<String>();
		// The walk starts before the first spot and asks for each item after the previous one;
		// index 31 ends it. Marked items are skipped, so this lists only what is still to send.
		for (RecordInfo f = g.resolveNavItem(-1, 0, (short) 0, false); f.index != 31; f = g.resolveNavItem(f.poiIndex, f.index, (short) (f.pngIndex + 1), false))
			out.add(f.index + " " + f.name);
		return out;
	}

	@Test
	public void uploadAlbum() throws Exception {
		AppRun.startServer();
		// Logged out, so the login prompt comes before the keep-days notice.
		CameraHub.loggedIn = false;
		String[] f = seedAlbum("trip", 1700000000);
		Activity start = AppRun.launch();
		// This lets the splash go on to the photo screen that follow picks up.
		AppRun.run(2500);
		ShowPics p = (ShowPics) AppRun.follow(start);
		menu(p, R.id.btn_change);
		menu(p, R.id.btn_upload);
		assertTrue(AppRun.texts(p).contains("您还未登录。登录后上传，方便您今后管理相片！"));
		answer(DialogInterface.BUTTON_POSITIVE); // 继续上传
		assertTrue(AppRun.texts(p).contains("上传后服务器将保留30天"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppRun.runUntil(() -> !p.uploadDialog.isShowing(), 10000));
		assertEquals("上传完成", ShadowToast.getTextOfLatestToast());
		// 6 steps: the five files plus the album file.
		assertEquals(6, p.uploadDialog.getMax());
		assertEquals(6, p.uploadDialog.getProgress());
		String[] dirs = { "hxpng", "thumb", "hxpng", "thumb", "hxwav" };
		for (int i = 0; i < f.length; i++)
			assertArrayEquals(f[i].getBytes(), Files.readAllBytes(new File(SERVER, dirs[i] + "/" + f[i]).toPath()));
		// The server keeps the album as name_serial, and the current-album record is renamed to
		// match.
		String album = "trip_" + CameraHub.selfUser.serial;
		assertTrue(new File(SERVER, "spd/" + album + ".spd").length() > 0);
		assertEquals(album + ".nav", CameraHub.readTextFile(NaviHelper.photoDir, CameraHub.photumFile));
	}

	@Test
	public void uploadStepsAndMarks() throws Exception {
		AppRun.startServer();
		CameraHub.loggedIn = true;
		String[] f = seedAlbum("walk", 1710000000);
		ShowPics p = open();
		// The upload should only start once the server has given its keep-days value.
		AppRun.runUntil(() -> CameraHub.serverKeepDays > 0, 5000);
		String album = "walk_" + CameraHub.selfUser.serial;
		// spot by spot: its photos, then thumbnails, then voices; the album last
		assertEquals(Arrays.asList("11 " + f[0], "12 " + f[1], "11 " + f[2], "12 " + f[3], "13 " + f[4], "30 walk.nav"), steps());

		// cancel: a step that ends after it is dropped and nothing follows
		menu(p, R.id.btn_upload);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only one main-looper task runs, so the cancel lands while the first step is still in
		// flight.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the first step starts
		p.uploadDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消上传
		AppRun.run(100);
		// The count is taken after the cancel; 1.5 s more must not raise it.
		int done = p.uploadedCount;
		AppRun.run(1500);
		assertEquals(done, p.uploadedCount);
		assertFalse(p.uploadDialog.isShowing());
		assertFalse(new File(SERVER, "spd/" + album + ".spd").exists());

		// a step that fails (its file is gone) is told at the end and stays unmarked
		File voice = new File(NaviHelper.wavDir, f[4]);
		voice.delete();
		assertEquals("上传出错", upload(p));
		// The album step already names walk_<serial>.nav, so the rename happens even when a step
		// fails.
		assertEquals(Arrays.asList("13 " + f[4], "30 " + album + ".nav"), steps());

		// the next upload sends only what is still missing; after it nothing is new
		Files.write(voice.toPath(), f[4].getBytes());
		new File(SERVER, "hxpng/" + f[0]).delete();
		assertEquals("上传完成", upload(p));
		assertTrue(new File(SERVER, "hxwav/" + f[4]).isFile());
		// The photo stays marked even though the server lost it, so it is not sent again.
		assertFalse(new File(SERVER, "hxpng/" + f[0]).exists());
		assertEquals(Arrays.asList("30 " + album + ".nav"), steps());
	}
}
