package com.tortarix.hxcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tortarix.navigation.NavType;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.RouteGuide;
import com.tortarix.vh.hxcamera.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-6 on the photo screen: take a photo, talk to it, delete it, look through the album. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreenTest {
	/**
	 * Set by each test before snap or talk is used.
	 */
	ShowPics pics;
	boolean askedForFix;

	/** A new start of the app: no location mode running, auto-play off; the album 游记 is current. */
	@Before
	public void start() throws Exception {
		NaviHelper.navType = NavType.NAVTYPENon;
		CameraHub.autoPlayVoice = false;
		NaviHelper.writeStringFile(NaviHelper.photoDir, CameraHub.photumFile, "游记.nav");
		// Every sound file reports 2000 ms with no preparation delay, so playback has a length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Clicks the snap button, answers 继续 if asked, and plays the camera: a w x h JPEG at EXTRA_OUTPUT. */
	String snap(int w, int h) throws Exception {
		SystemClock.sleep(1000); // photo names carry the second they were taken in
		pics.findViewById(R.id.btn_next).performClick();
		AlertDialog noFix = StartJobsTest.shownDialog();
		// Records whether the no-fix question came, for tests to assert.
		if (askedForFix = noFix != null) {
			assertEquals("还没定位，所拍照片不能在地图上显示。是否继续？", shadowOf(noFix).getMessage().toString());
			noFix.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppRun.run(100);
		}
		Intent camera = AppRun.forResult(pics, MediaStore.ACTION_IMAGE_CAPTURE);
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream o = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		o.close();
		shadowOf(pics).receiveResult(camera, Activity.RESULT_OK, new Intent());
		AppRun.run(100);
		return out.getName();
	}

	/** Holds the talk button for the given time on the app's clock, from late in a second on. */
	void talk(long millis) {
		// At uptime 5200 this sleeps 1500 to 6700. After the 100 ms run, a 300 ms press ends at
		// 7100. The sleep is always 701 to 1700 ms.
		SystemClock.sleep(1700 - SystemClock.uptimeMillis() % 1000); // a short press ends in the next second
		View talk = pics.findViewById(R.id.tv_talk);
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Lets the press take effect before the held time starts.
		AppRun.run(100);
		SystemClock.sleep(millis);
		t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The photo entries of record poiIndex in the album as saved. */
	static String[] saved(int poiIndex) {
		RouteGuide g = new RouteGuide();
		assertTrue(g.checkFile(NaviHelper.photoDir, "游记.nav", false));
		// The saved entries of a record are joined with "^"; fields within an entry are joined
		// with "|" (see saved(int, int)).
		return NaviHelper.splitString(g.guideManager.stops[poiIndex].pictures, "^");
	}

	/** The fields of entry pngIndex of record poiIndex in the album as saved. */
	static String[] saved(int poiIndex, int pngIndex) {
		return NaviHelper.splitString(saved(poiIndex)[pngIndex], "|");
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void photoIsSavedWithThumbnailAndShown() throws Exception {
		pics = StartJobsTest.photoScreen();
		String name = snap(640, 480);
		assertTrue(askedForFix);
		BitmapFactory.Options o = new BitmapFactory.Options();
		assertNotNull(BitmapFactory.decodeFile(new File(NaviHelper.imagesDir, name).getPath(), o));
		BitmapFactory.decodeFile(new File(NaviHelper.thumbDir, "_" + name).getPath(), o);
		// o now holds the thumbnail's size: its longer side is 114 px whatever the orientation.
		assertEquals(114, Math.max(o.outWidth, o.outHeight));
		// The first photo goes to record 1, entry 0; field 1 is its file name.
		assertEquals(name, saved(1, 0)[1]);
		assertNotNull(((ImageView) pics.findViewById(R.id.iv_img)).getDrawable());
		assertEquals(View.VISIBLE, visibility(pics, R.id.btn_last));
		assertEquals("按住说话", ((Button) pics.findViewById(R.id.tv_talk)).getText().toString());
	}

	@Test
	public void holdToTalkAttachesAVoice() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
				try {
					// 16000 bytes a second is 16 bytes a millisecond: a read of 3200 bytes takes
					// 200 ms, as recording would.
					Thread.sleep(size / 16); // 8000 samples of 2 bytes a second
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		pics = StartJobsTest.photoScreen();
		snap(480, 640);
		File wav = new File(NaviHelper.wavDir);
		talk(300);
		assertEquals("录音时间太短！", ShadowToast.getTextOfLatestToast());
		// A press too short leaves no wav file and an empty voice field "0~".
		assertEquals(0, wav.list().length);
		assertEquals("0~", saved(1, 0)[2]);

		talk(1200);
		String[] voice = NaviHelper.splitString(saved(1, 0)[2], "~");
		assertEquals("1", voice[0]);
		byte[] data = CameraHub.readFileBytes(new File(wav, voice[1]));
		// A WAV header is 44 bytes, so more than 44 means samples follow it.
		assertTrue(voice[1].endsWith(".wav") && data.length > 44 && new String(data, 0, 4).equals("RIFF"));
		assertEquals(View.VISIBLE, visibility(pics, R.id.voice));
		pics.findViewById(R.id.voice).performClick();
		assertTrue(NaviHelper.audioPlayer.isPlaying());

		pics.findViewById(R.id.btn_title_left).performClick();
		pics.loginPopup.getContentView().findViewById(R.id.btn_auto).performClick();
		pics.findViewById(R.id.btn_title_makenav).performClick();
		pics.cameraPopup.getContentView().findViewById(R.id.btn_change).performClick();
		// With auto-play on, switching to viewMode 1 plays the shown photo's voice.
		assertEquals(1, pics.viewMode);
		MediaPlayer auto = NaviHelper.audioPlayer;
		assertTrue(auto != null && auto.isPlaying());
	}

	@Test
	public void deleteRemovesTheCurrentPhoto() throws Exception {
		pics = StartJobsTest.photoScreen();
		String first = snap(640, 480);
		String second = snap(640, 480);
		pics.findViewById(R.id.btn_last).performClick();
		// The negative button keeps the photo.
		StartJobsTest.shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.run(100);
		assertTrue(new File(NaviHelper.imagesDir, second).exists());

		pics.findViewById(R.id.btn_last).performClick();
		assertEquals("确定要删除吗？", shadowOf(StartJobsTest.shownDialog()).getMessage().toString());
		StartJobsTest.shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.run(100);
		assertFalse(new File(NaviHelper.imagesDir, second).exists());
		assertFalse(new File(NaviHelper.thumbDir, "_" + second).exists());
		assertEquals(1, saved(1).length);
		assertEquals(first, saved(1, 0)[1]);
		assertNotNull(((ImageView) pics.findViewById(R.id.iv_img)).getDrawable());
	}

	@Test
	public void viewModeStepsThroughTheAlbum() throws Exception {
		RouteGuide album = new RouteGuide();
		album.startRoadName = "游记";
		// The first two photos share a spot; the third is far from them.
		int[][] spots = { { 100, 100 }, { 100, 100 }, { 90000, 90000 } };
		for (int i = 0; i < 3; i++) {
			album.addPicture(true, spots[i][0], spots[i][1], 0, (byte) 0, 0, "", "", "", (byte) 0, (byte) 0, "", (short) 0, (short) 0, "p_" + i + ".jpg");
			// Widths 60, 61 and 62 tell which photo is shown.
			Bitmap b = Bitmap.createBitmap(60 + i, 80, Bitmap.Config.ARGB_8888);
			FileOutputStream o = new FileOutputStream(new File(NaviHelper.imagesDir, "p_" + i + ".jpg"));
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
			o.close();
		}
		album.guideManager.setVoiceFile((short) 1, (short) 1, "v_1.wav", true);
		NaviHelper.writeStringFile(NaviHelper.wavDir, "v_1.wav", "RIFF");
		// Text before the entries becomes the spot's title, as 断桥 in the expected string shows.
		album.guideManager.stops[2].pictures = "断桥" + album.guideManager.stops[2].pictures;
		album.saveNamedFile(NaviHelper.photoDir, "游记.nav");

		pics = StartJobsTest.photoScreen();
		pics.findViewById(R.id.btn_title_makenav).performClick();
		pics.cameraPopup.getContentView().findViewById(R.id.btn_change).performClick();
		String seen = shown();
		for (int i = 0; i < 3; i++) {
			pics.findViewById(R.id.btn_next).performClick();
			seen += shown();
		}
		for (int i = 0; i < 3; i++) {
			pics.findViewById(R.id.btn_last).performClick();
			seen += shown();
		}
		// Viewing starts on the last photo. Next wraps from 62 to 60 and back wraps from 60 to 62.
		assertEquals("断桥 62;游记 60;游记 61 voice;断桥 62;游记 61 voice;游记 60;断桥 62;", seen);
	}

	/** The title, the width of the photo shown, and the voice button when it shows. */
	String shown() {
		// Lets the new photo and title be set before they are read.
		AppRun.run(50);
		Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((ImageView) pics.findViewById(R.id.iv_img)).getDrawable()).getBitmap();
		return StartJobsTest.title(pics) + " " + b.getWidth() + (visibility(pics, R.id.voice) == View.VISIBLE ? " voice;" : ";");
	}
}
