package com.tortarix.hxcamera;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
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
		startServices();
		Activity a = AppRun.launch();
		int n = 1;
		show(a, n++);
		AppRun.run(2500);
		// follow gives null once no further screen opens, which ends the walk.
		while ((a = AppRun.follow(a)) != null) {
			// Each screen settles before its picture and texts are taken.
			AppRun.run(1500);
			show(a, n++);
		}
	}

	/** Creates the services the application started, as the system does. */
	@SuppressWarnings("unchecked")
	static void startServices() throws Exception {
		Intent i;
		// Services the application starts are only recorded, so each is created and started here
		// until none is left.
		while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i)
					.create().startCommand(0, 1);
	}

	static void show(Activity a, int n) throws Exception {
		String name = n + "-" + a.getClass().getSimpleName();
		System.out.println("== " + name + " -> " + AppRun.snapshot(a, name));
		for (String t : AppRun.texts(a))
			System.out.println("   " + t);
	}
}
