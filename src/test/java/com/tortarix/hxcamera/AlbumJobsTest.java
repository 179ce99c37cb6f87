package com.tortarix.hxcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.RouteGuide;
import com.tortarix.navigation.Slot;
import com.tortarix.vh.hxcamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8, 9 and 11 (thumbnails, the album list, the server search, export/import) and the album formats. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {
	// photo names end in their shooting time (s): noon UTC of 2020-09-13 (two) and of 2023-11-14
	static final String P1 = "0_0_1599998400.jpg", P2 = "0_0_1599998500.jpg", P3 = "0_0_1699963200.jpg";
	/**
	 * The intent of the last activity next() found started for a result; back() passes it to
	 * receiveResult.
	 */
	Intent started;

	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	/**
	 * An album made by the calls the photo screen makes when the camera returns: each photo and its
	 * thumbnail saved, its record added (perSpot photos taken at one spot share a record), then the
	 * .nav and the pointer file; a voice on the first photo when given.
	 */
	static void album(String name, String voice, int perSpot, String... photos) throws Exception {
		// This works on the shared NaviHelper.navSettings, so the album just built is also the one
		// open when the test goes on.
		RouteGuide g = NaviHelper.navSettings;
		// Without this, the records of the previous album call would be added to this one.
		g.clearRoute();
		g.startRoadName = name;
		g.navFileName = name + ".nav";
		for (int i = 0; i < photos.length; i++) {
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			// A different colour per photo gives each file different bytes, so media() can tell
			// the files apart.
			b.eraseColor(0xff3366cc + i);
			CameraHub.saveBitmapToFile(b, NaviHelper.imagesDir, photos[i]);
			// A thumbnail has the photo's name with a leading underscore.
			CameraHub.scaleAndSave(b, 114, NaviHelper.thumbDir, "_" + photos[i]);
			// Integer division puts perSpot consecutive photos at one longitude. With perSpot 2,
			// photos 0 and 1 are at 11600000 and photo 2 is at 11601000.
			g.addPicture(true, 11600000 + i / perSpot * 1000, 3990000, 0, (byte) 0, 0, "", "", "", (byte) 0, (byte) 0, "",
					(short) 0, (short) 0, photos[i]);
		}
		if (voice != null) {
			FileOutputStream out = new FileOutputStream(new File(NaviHelper.wavDir, voice));
			// Any bytes do here; media() compares only size and hash.
			out.write("RIFF-voice".getBytes());
			out.close();
			// Record 1 is the first photo's, since record 0 is the start point.
			g.guideManager.setVoiceFile((short) 1, (short) 0, voice, true);
		}
		// The pointer file is written last; it names the .nav that the photo screen opens.
		g.saveNamedFile(CameraHub.folderForType(2), g.navFileName);
		NaviHelper.writeStringFile(NaviHelper.photoDir, CameraHub.photumFile, g.navFileName);
	}

	/** The photo screen as the splash starts it. */
	static ShowPics photoScreen() throws Exception {
		ShowPics sp = (ShowPics) AppRun.startActivity(new Intent(RuntimeEnvironment.getApplication(), ShowPics.class));
		// Gives the screen time to load the album that the pointer names.
		AppRun.run(200);
		return sp;
	}

	/** An item of the title bar's right (operations) or left (account) popup. */
	static void menu(ShowPics sp, boolean right, int item) {
		sp.findViewById(right ? R.id.btn_title_makenav : R.id.btn_title_left).performClick();
		(right ? sp.cameraPopup : sp.loginPopup).getContentView().findViewById(item).performClick();
		AppRun.run(100);
	}

	Activity next(Activity a) throws Exception {
		ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
		// Peeking leaves the queue as it is, so follow() below still finds this intent.
		started = r == null ? null : r.intent;
		return AppRun.follow(a);
	}

	/** The finished screen's result goes back to the one that started it. */
	void back(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		// Robolectric does not deliver a result on finish, so the child's code and data are handed
		// to the parent here.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppRun.run(200);
	}

	/** Taps the list row of the given entry. */
	static void tap(FaviNavActivity fn, String entry) {
		// The row is the entry's index in visibleItems; an entry not shown gives -1.
		shadowOf((ListView) fn.findViewById(R.id.list_favinav)).performItemClick(Arrays.asList(fn.visibleItems).indexOf(entry));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		AppRun.run(100);
	}

	static List<String> rows(Activity a, int list) {
		List<String> out = new ArrayList<String>();
		// Only visible, non-empty texts are collected, so hidden views and blank cells drop out.
		AppRun.collect(a.findViewById(list), out);
		return out;
	}

	static List<String> files(String dir) {
		// The folder must exist, because list() gives null otherwise. Sorting is by code point:
		// upper case first, then lower case, then Chinese names.
		String[] f = new File(dir).list();
		Arrays.sort(f);
		return Arrays.asList(f);
	}

	/** The photos, thumbnails and voices: name -> size and content hash. */
	static Map<String, String> media() {
		// Keyed by path in a TreeMap, so two snapshots compare equal whatever the listing order.
		Map<String, String> out = new TreeMap<String, String>();
		for (String d : new String[] {NaviHelper.imagesDir, NaviHelper.thumbDir, NaviHelper.wavDir})
			for (File f : new File(d).listFiles())
				out.put(f.getPath(), f.length() + "#" + Arrays.hashCode(CameraHub.readFileBytes(f)));
		return out;
	}

	/** The album's name and records: each record's spot and picture entries. */
	static String records(RouteGuide g) {
		// The count comes first, then each record's position and pictures, so a missing or
		// reordered record changes the text.
		String s = g.startRoadName + ":" + g.guideManager.count;
		for (int i = 0; i < g.guideManager.count; i++)
			s += " " + g.guideManager.stops[i].position + "=" + g.guideManager.stops[i].pictures;
		return s;
	}

	static void write(String dir, String name, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(data);
		out.close();
	}

	static String pointer() {
		return CameraHub.readTextFile(NaviHelper.photoDir, CameraHub.photumFile);
	}

	@Test
	public void thumbnailsGroupByDateAndLongPressShowsThatPhoto() throws Exception {
		album("trip", null, 1, P1, P2, P3);
		ShowPics sp = photoScreen();
		menu(sp, true, R.id.btn_change); // 浏览
		sp.findViewById(R.id.tv_talk).performClick(); // 缩略图
		ThumbleActivity th = (ThumbleActivity) next(sp);
		// The thumbnails load in the background.
		AppRun.run(300);
		// Rows group by the day of the shooting time in the name; P1 and P2 share a day.
		assertEquals(Arrays.asList("2020年9月13日", "2023年11月14日"), rows(th, R.id.list_viewsite));
		ListView grid = (ListView) th.findViewById(R.id.list_viewsite);
		assertEquals(4, grid.getCount()); // date, its two photos, date, its photo
		assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.img2)).getDrawable());
		grid.getChildAt(1).findViewById(R.id.img2).performLongClick();
		back(th, sp);
		assertEquals(2, ShowPics.picPosition.poiIndex); // P2's record
		assertEquals(0, ShowPics.picPosition.pngIndex);
		assertTrue(AppRun.texts(sp).contains("trip"));
		assertNotNull(((ImageView) sp.findViewById(R.id.iv_img)).getDrawable());
	}

	@Test
	public void albumListRenamesFiltersDeletesOpensAndMakesNew() throws Exception {
		album("beach", null, 1, P1);
		album("Mountain", null, 1, P2, P3);
		album("trip", null, 1, P3);
		ShowPics sp = photoScreen(); // trip, camera mode
		menu(sp, true, R.id.btn_rename);
		NameActivity na = (NameActivity) next(sp);
		type(na, R.id.name_edit, "旅行");
		na.findViewById(R.id.name_ok).performClick();
		back(na, sp);
		// The old .nav is gone, and the pointer file names the renamed one.
		assertEquals(Arrays.asList("Mountain.nav", "beach.nav", "photumfile.txt", "旅行.nav"), files(NaviHelper.photoDir));
		assertEquals("旅行.nav", pointer());

		menu(sp, true, R.id.btn_open);
		FaviNavActivity fn = (FaviNavActivity) AppRun.follow(sp);
		// Listed without the .nav extension and ordered ignoring case.
		assertEquals(Arrays.asList("beach", "Mountain", "旅行"), rows(fn, R.id.list_favinav));
		// The filter ignores case, so OUN matches Mountain.
		type(fn, R.id.ed_search, "OUN");
		assertEquals(Arrays.asList("Mountain"), rows(fn, R.id.list_favinav));
		type(fn, R.id.ed_search, "");
		fn.findViewById(R.id.btn_title_makenav).performClick(); // edit mode
		AppRun.run(100);
		ListView list = (ListView) fn.findViewById(R.id.list_favinav);
		// Row 0 is beach, the first in the list.
		list.getChildAt(0).findViewById(R.id.btn_del).performClick();
		AppRun.run(100);
		assertFalse(new File(NaviHelper.photoDir, "beach.nav").exists());
		// Leaving edit mode reloads the list without the deleted album.
		fn.findViewById(R.id.btn_title_makenav).performClick();
		AppRun.run(100);
		assertEquals(Arrays.asList("Mountain", "旅行"), rows(fn, R.id.list_favinav));
		shadowOf(list).performItemClick(0);
		AppRun.run(200);
		assertTrue(fn.isFinishing());
		assertEquals(3, NaviHelper.navSettings.guideManager.count); // start point and two photos
		assertTrue(AppRun.texts(sp).contains("Mountain"));
		assertEquals("Mountain.nav", pointer());

		menu(sp, true, R.id.btn_new);
		na = (NameActivity) next(sp);
		na.findViewById(R.id.name_ok).performClick(); // no name yet: stays
		assertFalse(na.isFinishing());
		type(na, R.id.name_edit, "河边");
		na.findViewById(R.id.name_ok).performClick();
		back(na, sp);
		assertEquals("河边.nav", pointer());
		// A new album starts with no records.
		assertEquals(0, NaviHelper.navSettings.guideManager.count);
		assertTrue(AppRun.texts(sp).contains("河边"));
	}

	@Test
	public void serverSearchDownloadsAndOpensAlbum() throws Exception {
		album("海边", null, 1, P1, P2);
		// the album's own upload step (ShowPics.uploadNext, index 30): the .nav to addnav.asp
		final String[] reply = new String[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				reply[0] = (String) ((Slot) m.obj).second;
			}
		};
		CameraHub.startFileUpload(null, null, 0, 0, 0, CameraHub.folderForType(2), "海边.nav", CameraHub.spdFolder,
				CameraHub.addNavScript, CameraHub.getBoundary(), 62, h, false, 2);
		assertTrue(AppRun.runUntil(() -> reply[0] != null, 5000));
		assertTrue(reply[0], reply[0].startsWith("success"));
		// Only the server copy remains, so the open below has to download it.
		new File(NaviHelper.photoDir, "海边.nav").delete();

		ShowPics sp = photoScreen();
		menu(sp, true, R.id.btn_open);
		final FaviNavActivity fn = (FaviNavActivity) AppRun.follow(sp);
		fn.findViewById(R.id.ed_search).performClick(); // shows the search key
		type(fn, R.id.ed_search, "海");
		fn.findViewById(R.id.btn_search).performClick();
		// The search runs in the background; this waits until fn.webSearch is set.
		assertTrue(AppRun.runUntil(() -> fn.webSearch, 5000));
		AppRun.run(100);
		assertEquals(Arrays.asList("海边"), rows(fn, R.id.list_favinav));
		shadowOf((ListView) fn.findViewById(R.id.list_favinav)).performItemClick(0);
		assertTrue(AppRun.runUntil(() -> fn.isFinishing(), 5000));
		AppRun.run(200);
		// The download is saved with the _0 suffix even though no local file of that name remains.
		assertTrue(new File(NaviHelper.photoDir, "海边_0.nav").isFile());
		assertEquals("海边_0.nav", pointer());
		assertEquals(3, NaviHelper.navSettings.guideManager.count);
		assertTrue(AppRun.texts(sp).contains("海边"));
	}

	@Test
	public void exportThenImportRestoresAlbumWithMedia() throws Exception {
		album("海边", "v1.wav", 1, P1, P2);
		Map<String, String> media = media();
		// Two photos, two thumbnails and one voice.
		assertEquals(5, media.size());
		ShowPics sp = photoScreen();
		menu(sp, false, R.id.btn_export);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 知道了
		AppRun.run(200);
		assertEquals("已成功导出！", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(CameraHub.externalRootDir, "海边.hxc").isFile());
		// Every medium is deleted, so the import has to bring each one back.
		for (String f : media.keySet())
			new File(f).delete();
		new File(NaviHelper.photoDir, "海边.nav").delete();

		menu(sp, false, R.id.btn_inport);
		FaviNavActivity fn = (FaviNavActivity) AppRun.follow(sp);
		assertEquals(110, fn.mode);
		tap(fn, "海边.hxc");
		AppRun.run(200);
		assertEquals("海边.nav", NaviHelper.navSettings.navFileName);
		assertEquals(3, NaviHelper.navSettings.guideManager.count);
		// The voice link stays on record 1, the first photo's.
		assertTrue(NaviHelper.navSettings.guideManager.stops[1].pictures.contains("1~v1.wav"));
		// The restored files match the originals in path, size and hash.
		assertEquals(media, media());
		assertTrue(new File(NaviHelper.photoDir, "海边.nav").isFile());
	}

	@Test
	public void importListKeepsItsFolderWhenTurned() throws Exception {
		album("海边", null, 1, P1);
		// Type 2 writes the .hxc export into externalRootDir.
		assertTrue(NaviHelper.navSettings.saveToFile(CameraHub.externalRootDir, (byte) 2));
		new File(CameraHub.externalRootDir, "旧相册").mkdir();
		assertTrue(new File(CameraHub.externalRootDir, "海边.hxc").renameTo(new File(CameraHub.externalRootDir + "/旧相册", "海边.hxc")));
		new File(NaviHelper.photoDir, "海边.nav").delete();
		// A second album gives the photo screen one to open, while the first exists only as an
		// export.
		album("trip", null, 1, P1);
		ShowPics sp = photoScreen();
		menu(sp, false, R.id.btn_inport);
		// Built through a controller so that recreate() can turn the device.
		ActivityController<FaviNavActivity> c = Robolectric.buildActivity(FaviNavActivity.class,
				shadowOf(sp).getNextStartedActivity()).setup();
		// Folder entries carry |0, the parent entry |1, and exports their .hxc extension; the rows
		// show them without these.
		tap(c.get(), "旧相册|0");
		AppRun.run(100);
		assertEquals(Arrays.asList("..", "海边"), rows(c.get(), R.id.list_favinav));
		c.recreate(); // the device is turned
		AppRun.run(100);
		// The folder picked before turning is still the one listed.
		assertEquals(Arrays.asList("..", "海边"), rows(c.get(), R.id.list_favinav));
		tap(c.get(), "..|1");
		AppRun.run(100);
		assertTrue(rows(c.get(), R.id.list_favinav).contains("旧相册"));
		tap(c.get(), "旧相册|0");
		tap(c.get(), "海边.hxc");
		AppRun.run(200); // imported from the folder it was picked in
		assertEquals("海边.nav", NaviHelper.navSettings.navFileName);
		assertTrue(new File(NaviHelper.photoDir, "海边.nav").isFile());
	}

	@Test
	public void navAndSpdRoundTripAndRefuseDamage() throws Exception {
		album("海边游", "v1.wav", 2, P1, P2, P3);
		String want = records(NaviHelper.navSettings);
		// With perSpot 2, P1 and P2 share the first photo record, with P2 after a ^| separator,
		// and P3 has the next record.
		assertTrue(want, want.contains("^|" + P2 + "|") && want.contains("1~v1.wav") && want.contains("|" + P3 + "|"));
		RouteGuide r = new RouteGuide();
		assertTrue(r.checkFile(NaviHelper.photoDir, "海边游.nav", false));
		assertEquals(want, records(r));
		// .spd: the .nav as the upload sends it (scrambled from byte 10) and the search download reads it
		byte[] nav = CameraHub.readFileBytesFromDir(NaviHelper.photoDir, "海边游.nav");
		byte[] spd = nav.clone();
		NaviHelper.navSettings.scrambleBlock(spd, (short) 10, spd.length);
		// If scrambling changed nothing, the round trip below would prove nothing.
		assertFalse(Arrays.equals(nav, spd));
		r = new RouteGuide();
		// 0 means the scrambled bytes were read.
		assertEquals(0, r.loadFromBytes(spd, spd.length));
		assertEquals(want, records(r));
		// a guide's road labels (GBK, "{label/endLabel}") are read back as written
		NaviHelper.navSettings.roadLabel = "人民路";
		NaviHelper.navSettings.endRoadLabel = "外滩";
		NaviHelper.navSettings.saveNamedFile(NaviHelper.photoDir, "路.nav");
		r = new RouteGuide();
		assertTrue(r.checkFile(NaviHelper.photoDir, "路.nav", false));
		assertEquals("人民路/外滩", r.roadLabel + "/" + r.endRoadLabel);
		// a changed byte (checksum) or a cut file is refused
		byte[] bad = nav.clone();
		// XOR with a nonzero value always changes the byte.
		bad[bad.length - 30] ^= 0x41;
		write(NaviHelper.photoDir, "bad.nav", bad);
		assertFalse(new RouteGuide().checkFile(NaviHelper.photoDir, "bad.nav", false));
		write(NaviHelper.photoDir, "cut.nav", Arrays.copyOf(nav, nav.length / 2));
		assertFalse(new RouteGuide().checkFile(NaviHelper.photoDir, "cut.nav", false));
	}

	@Test
	public void hxcRoundTripCarriesMediaAndRefusesOtherFiles() throws Exception {
		album("海边游", "v1.wav", 2, P1, P2, P3);
		String want = records(NaviHelper.navSettings);
		assertTrue(NaviHelper.navSettings.saveToFile(CameraHub.externalRootDir, (byte) 2));
		Map<String, String> media = media();
		assertEquals(7, media.size()); // three photos, three thumbnails, one voice
		for (String f : media.keySet())
			new File(f).delete();
		new File(NaviHelper.photoDir, "海边游.nav").delete();
		RouteGuide r = new RouteGuide();
		// One call restores both the .nav and the media from the export.
		assertTrue(r.openFile(CameraHub.externalRootDir, "海边游.hxc"));
		assertEquals("海边游.nav", r.navFileName);
		assertEquals(want, records(r));
		assertEquals(media, media());
		r = new RouteGuide();
		assertTrue(r.checkFile(NaviHelper.photoDir, "海边游.nav", false));
		assertEquals(want, records(r));
		// no such file, not an export, or an export cut short: nothing is read
		assertFalse(new RouteGuide().openFile(CameraHub.externalRootDir, "none.hxc"));
		write(CameraHub.externalRootDir, "x.hxc", "HXCAMERX and more text".getBytes());
		assertFalse(new RouteGuide().openFile(CameraHub.externalRootDir, "x.hxc"));
		byte[] hxc = CameraHub.readFileBytesFromDir(CameraHub.externalRootDir, "海边游.hxc");
		// The first 60 bytes of a real export, with the rest cut.
		write(CameraHub.externalRootDir, "cut.hxc", Arrays.copyOf(hxc, 60));
		assertFalse(new RouteGuide().openFile(CameraHub.externalRootDir, "cut.hxc"));
		// A refused import leaves no .nav behind.
		assertFalse(new File(NaviHelper.photoDir, "cut.nav").exists());
	}

	@Test
	public void albumListShowsOnlyNavFilesAndFiltersIgnoringCase() throws Exception {
		for (String n : new String[] {"Beach.nav", "beach2.NAV", "海边.nav", "notes.txt"})
			write(NaviHelper.photoDir, n, new byte[] {1});
		// A folder named like an album must not be listed.
		new File(NaviHelper.photoDir, "old.nav").mkdir();
		// as ShowPics.openAlbumList opens it
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FaviNavActivity.class);
		i.putExtra(CameraHub.actionKey, CameraHub.setNameAction);
		i.putExtra(CameraHub.dirTypeKey, 2);
		i.putExtra(CameraHub.areaIdKey, (short) -1);
		i.putExtra(CameraHub.userIdKey, 0);
		i.putExtra(CameraHub.typeKey, (byte) 2);
		FaviNavActivity fn = (FaviNavActivity) AppRun.startActivity(i);
		// The extension check ignores case, so beach2.NAV is listed; notes.txt and the folder are
		// left out.
		assertEquals(Arrays.asList("Beach", "beach2", "海边"), rows(fn, R.id.list_favinav));
		// filterItems returns whole file names, matching the key in any case.
		assertEquals(Arrays.asList("Beach.nav", "beach2.NAV"), Arrays.asList(fn.filterItems("bEA")));
		assertEquals(Arrays.asList("海边.nav"), Arrays.asList(fn.filterItems("海")));
		type(fn, R.id.ed_search, "山");
		// When nothing matches, visibleItems becomes null rather than empty, and the list shows
		// nothing.
		assertNull(fn.visibleItems);
		assertEquals(Arrays.asList(), rows(fn, R.id.list_favinav));
	}
}
