package com.tortarix.hxcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.RouteGuide;
import com.tortarix.navigation.Slot;
import com.tortarix.vh.hxcamera.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 2: the launch with its album name, and what the photo screen's start asks of the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {
	/**
	 * The files the server answers from; tests change them and restore them.
	 */
	static final File SERVER = new File("target/server-data");

	/** The photo screen as the splash starts it. */
	static ShowPics photoScreen() throws Exception {
		AppRun.startServer();
		return (ShowPics) AppRun.startActivity(new Intent(RuntimeEnvironment.getApplication(), ShowPics.class));
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title_name)).getText().toString();
	}

	static AlertDialog shownDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be dismissed already; null means none is showing.
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void firstStartNamesTheAlbum() throws Exception {
		AppRun.startServer();
		Activity splash = AppRun.launch();
		AppRun.run(2500);
		ShowPics pics = (ShowPics) AppRun.follow(splash);
		assertTrue(splash.isFinishing());
		Intent ask = AppRun.forResult(pics, NameActivity.class.getName());
		NameActivity name = (NameActivity) AppRun.startActivity(ask);
		EditText edit = name.findViewById(R.id.name_edit);
		// A blank name is refused: the screen stays and no pointer file is written.
		edit.setText(" ");
		name.findViewById(R.id.name_ok).performClick();
		assertFalse(name.isFinishing());
		assertNull(CameraHub.readTextFile(NaviHelper.photoDir, CameraHub.photumFile));
		edit.setText("西湖");
		name.findViewById(R.id.name_ok).performClick();
		assertTrue(name.isFinishing());
		shadowOf(pics).receiveResult(ask, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		// The pointer file holds the album name plus ".nav".
		assertEquals("西湖.nav", CameraHub.readTextFile(NaviHelper.photoDir, CameraHub.photumFile));
		assertEquals("西湖.nav", NaviHelper.navSettings.navFileName);
		assertEquals("西湖", title(pics));
		assertEquals(2, pics.viewMode);
	}

	@Test
	public void startAsksTheServer() throws Exception {
		AppRun.startServer();
		File version = new File(SERVER, "download/hxcameraandroidversion.txt");
		File apk = new File(SERVER, "download/hxcamera.apk");
		File log = new File(SERVER, "statistics.log");
		byte[] oldVersion = Files.readAllBytes(version.toPath());
		byte[] apkBytes = new byte[3000];
		// Known bytes, so the downloaded file can be compared byte for byte.
		Arrays.fill(apkBytes, (byte) 7);
		// Lines before this test are skipped, so only its own requests are checked.
		int logged = log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
		// The version file is "code|message" in GBK; code 2 prompts where 1 does not.
		Files.write(version.toPath(), "2|新版本更好用".getBytes("GBK"));
		Files.write(apk.toPath(), apkBytes);
		try {
			photoScreen();
			assertTrue(AppRun.runUntil(() -> shownDialog() != null, 5000));
			assertEquals("新版本更好用", shadowOf(shownDialog()).getMessage().toString());
			File keepDays = new File(NaviHelper.naviDir, "hxcamerakeepdays.txt");
			assertTrue(AppRun.runUntil(() -> keepDays.exists() && CameraHub.serverKeepDays == 30, 5000));
			assertTrue(AppRun.runUntil(() -> new File(NaviHelper.naviDir, "statistics.txt").exists(), 5000));
			assertTrue(AppRun.runUntil(() -> {
				String sent = logSince(log, logged);
				return sent.contains("totaldowned_hxcamera.asp\t{app=hxcamera, checktype=1}")
						&& sent.contains("statistics_hxcamera.asp\t{app=hxcamera, checktype=1}");
			}, 5000));

			shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			File got = new File(CameraHub.externalRootDir, "hxcamera.apk");
			assertTrue(AppRun.runUntil(() -> Arrays.equals(apkBytes, CameraHub.readFileBytes(got)), 5000));
			assertTrue(AppRun.runUntil(() -> shownDialog() == null, 5000));
		} finally {
			// Restored and removed in finally, so other tests see the server as before.
			Files.write(version.toPath(), oldVersion);
			apk.delete();
		}
	}

	/** A newer version whose APK the server can't give: the progress dialog closes. */
	@Test
	public void failedApkDownloadClosesTheDialog() throws Exception {
		AppRun.startServer();
		File version = new File(SERVER, "download/hxcameraandroidversion.txt");
		byte[] oldVersion = Files.readAllBytes(version.toPath());
		// No APK is on the server this time, so the download fails.
		Files.write(version.toPath(), "2".getBytes("GBK"));
		try {
			photoScreen();
			assertTrue(AppRun.runUntil(() -> shownDialog() != null, 5000));
			shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Right after OK, the progress dialog shows.
			assertTrue(shownDialog() != null);
			assertTrue(AppRun.runUntil(() -> shownDialog() == null, 5000));
		} finally {
			Files.write(version.toPath(), oldVersion);
		}
	}

	static String logSince(File log, int from) {
		try {
			List<String> lines = Files.readAllLines(log.toPath());
			// An unreadable log gives "", so runUntil keeps polling.
			return lines.subList(from, lines.size()).toString();
		} catch (java.io.IOException e) {
			return "";
		}
	}

	/** Which album the photo screen opens: the pointer file names it; an album of another owner opens for viewing. */
	@Test
	public void pointerFileNamesTheCurrentAlbum() throws Exception {
		RouteGuide album = new RouteGuide();
		album.startRoadName = "黄山";
		album.addPicture(true, 100, 100, 0, (byte) 0, 0, "", "", "", (byte) 0, (byte) 0, "", (short) 0, (short) 0, "a_1.jpg");
		album.addPicture(true, 90000, 90000, 0, (byte) 0, 0, "", "", "", (byte) 0, (byte) 0, "", (short) 0, (short) 0, "a_2.jpg");
		album.saveNamedFile(NaviHelper.photoDir, "黄山.nav");
		// The only difference from 黄山.nav is totalTime, and this album opens with viewMode 1.
		album.totalTime = 77;
		album.saveNamedFile(NaviHelper.photoDir, "别人的.nav");

		NaviHelper.writeStringFile(NaviHelper.photoDir, CameraHub.photumFile, "黄山.nav");
		ShowPics pics = photoScreen();
		assertNull(AppRun.forResult(pics, NameActivity.class.getName()));
		assertEquals("黄山", title(pics));
		// Two photos give three records; the last photo is in record 2.
		assertEquals(3, NaviHelper.navSettings.guideManager.count);
		assertEquals(2, ShowPics.picPosition.poiIndex);
		assertEquals(2, pics.viewMode);

		NaviHelper.writeStringFile(NaviHelper.photoDir, CameraHub.photumFile, "别人的.nav");
		assertEquals(1, photoScreen().viewMode);

		// A pointer to a missing file gives an empty album named after the file.
		NaviHelper.writeStringFile(NaviHelper.photoDir, CameraHub.photumFile, "新的.nav");
		pics = photoScreen();
		assertEquals("新的", title(pics));
		assertEquals(0, NaviHelper.navSettings.guideManager.count);
		assertEquals("新的.nav", NaviHelper.navSettings.navFileName);
	}

	/** The version file prompts only for a higher version code; the keep-days file gives 0 when unreadable. */
	@Test
	public void versionAndKeepDaysFiles() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateChecker checker = new UpdateChecker(a);
		// The same code, an unreadable code and an empty file all give no prompt.
		for (String text : new String[] { "1", "1|旧的", "x|坏的", "" }) {
			reply(checker, text);
			assertNull(text, shownDialog());
		}
		reply(checker, "2");
		assertEquals(checker.newVersionMessage, shadowOf(shownDialog()).getMessage().toString());

		// Spaces and the line break around the number are ignored.
		NaviHelper.writeStringFile(NaviHelper.naviDir, "hxcamerakeepdays.txt", " 15\r\n");
		CameraHub.readKeepDays(true, 2, null);
		assertEquals(15, CameraHub.serverKeepDays);
		// A value that is not digits gives 0.
		NaviHelper.writeStringFile(NaviHelper.naviDir, "hxcamerakeepdays.txt", "十五");
		CameraHub.readKeepDays(true, 2, null);
		assertEquals(0, CameraHub.serverKeepDays);
	}

	static void reply(UpdateChecker checker, String versionFile) throws Exception {
		Slot slot = new Slot();
		slot.succeeded = true;
		// Bytes in GBK, as the server's file is written.
		slot.second = versionFile.getBytes("GBK");
		// Hands the reply to the handler directly as message 2 with a succeeded slot, with no
		// network.
		checker.handler.handleMessage(Message.obtain(checker.handler, 2, slot));
	}
}
