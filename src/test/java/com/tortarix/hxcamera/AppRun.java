package com.tortarix.hxcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.HxServer;

/**
 * Runs the app as a user starts it: the server stand-in on loopback, the launcher from the
 * manifest, the main looper's clock moving while background threads do their work.
 */
public class AppRun {
	/** The stand-in listens where the server setting points; its UDP port is hxserver.udp. */
	public static final int HTTP_PORT = java.net.URI.create(System.getProperty("hxcamera.server",
			"http://127.0.0.1:18080")).getPort();
	public static final int UDP_PORT = Integer.getInteger("hxserver.udp", 5015);
	static HxServer server;

	/** Starts the server stand-in on a fresh data folder, once for each Robolectric sandbox. */
	public static synchronized void startServer() throws Exception {
		// Each sandbox loads its own AppRun, so this field is per sandbox. Every test calls
		// startServer, and this skips the repeat.
		if (server != null)
			return;
		// Each Robolectric sandbox has its own classes: the one started by another sandbox is
		// stopped, and this one starts on a fresh data folder (the stand-in copies its first files).
		Object other = System.getProperties().get("hxserver.instance");
		if (other != null)
			other.getClass().getMethod("stop").invoke(other);
		File data = new File("target/server-data");
		// Emptied so the new server starts without accounts or albums from earlier tests.
		deleteTree(data);
		server = HxServer.start(data, HTTP_PORT, UDP_PORT);
		System.getProperties().put("hxserver.instance", server);
	}

	static void deleteTree(File f) {
		File[] list = f.listFiles();
		// listFiles is null for a plain file or a missing path; such a path is only deleted.
		if (list != null)
			for (File c : list)
				deleteTree(c);
		f.delete();
	}

	/** Lets the clock and the main looper run for the given time, in real time steps. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// Each step moves the looper's clock 50 ms but sleeps only 20 ms, so scheduled work
			// runs ahead of wall time while background threads still get real time.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds or the time is up; true when it held. */
	public static boolean runUntil(java.util.function.BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		// A condition that already holds returns true without running. After the time is up, it is
		// checked once more before giving false.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			run(50);
		}
		return true;
	}

	/** The launcher activity of the manifest, created and shown. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return startActivity(intent);
	}

	/** Creates and shows the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity startActivity(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, and makes it visible.
		ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent).setup();
		return ctl.get();
	}

	/** The next activity that this one started, created and shown, or null. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// This takes the intent off the queue, so a second call sees the next one.
		return next == null ? null : startActivity(next);
	}

	/** The next intent the activity started for a result that names the class or action, or null. */
	public static Intent forResult(Activity from, String what) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r;
		// Intents that don't match are taken off the queue as well.
		while ((r = shadowOf(from).getNextStartedActivityForResult()) != null)
			if (what.equals(r.intent.getAction())
					|| r.intent.getComponent() != null && what.equals(r.intent.getComponent().getClassName()))
				return r.intent;
		return null;
	}

	/** The texts a user sees on the activity's window, its latest dialog and toast. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog can still be the latest; only a showing one adds its texts.
		if (d != null && d.isShowing())
			collect(d.getWindow().getDecorView(), out);
		// The latest toast counts even after it would have vanished; the prefix tells it apart
		// from window text.
		if (ShadowToast.getTextOfLatestToast() != null)
			out.add("toast: " + ShadowToast.getTextOfLatestToast());
		return out;
	}

	static void collect(View v, List<String> out) {
		// A hidden or gone view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Draws the activity's window into a PNG file. */
	public static File snapshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// Before the window is laid out its size is 0, so 480 by 800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}
}
