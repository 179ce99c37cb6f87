package com.tortarix.hxcamera;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the server stand-in, runs the launcher and follows the
 * screens it opens, saving a picture of each under target/screens and printing its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppRun.startServer();
		Activity a = AppRun.launch();
		int n = 1;
		show(a, n++);
		AppRun.run(2500);
		while ((a = AppRun.follow(a)) != null) {
			AppRun.run(1500);
			show(a, n++);
		}
	}

	static void show(Activity a, int n) throws Exception {
		String name = n + "-" + a.getClass().getSimpleName();
		System.out.println("== " + name + " -> " + AppRun.snapshot(a, name));
		for (String t : AppRun.texts(a))
			System.out.println("   " + t);
	}
}
