/*
 * Runs the app start as a device would, on Robolectric with native graphics. It installs a home
 * launcher and two apps and queues their tasks. It then builds MainActivity and passes the service
 * intent that activity started to a built MainService. Last it draws the activity's window into a
 * PNG and prints each window view held by the shadow WindowManager. Nothing is asserted, so the
 * test fails only if a step throws.
 */
package com.fb.looprtaskswitcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, on Robolectric as its host: does what a device does (a home launcher and a few apps
 * installed, the launcher activity launched, the service it asks for started), saves a picture of
 * the main screen as target/main-screen.png and prints the windows the service added.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		Device.installHome();
		Device.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		Device.installApp("com.example.maps", "com.example.maps.Map", "Maps");
		// Arguments come in package and activity pairs, the home launcher first.
		Device.runTasks(Device.HOME, Device.HOME_ACTIVITY, "com.example.mail", "com.example.mail.Inbox",
				"com.example.maps", "com.example.maps.Map");

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric records started services without running them, so the recorded intent is
		// handed to a built service by hand.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);

		View screen = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size; Bitmap.createBitmap throws if either dimension is
		// zero.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/main-screen.png");
		// Creates target if it does not exist yet, so the write does not fail on a clean checkout.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("main screen: " + file.getAbsolutePath());

		WindowManager wm = (WindowManager) Device.context().getSystemService(Context.WINDOW_SERVICE);
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// Views added to the window manager carry WindowManager.LayoutParams, which hold the
			// gravity and offsets printed below.
			WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
			System.out.println("window " + window.getClass().getSimpleName() + " id " + window.getId()
					+ (window.getVisibility() == View.VISIBLE ? " shown" : " hidden") + " gravity 0x"
					+ Integer.toHexString(p.gravity) + " x " + p.x + " y " + p.y + " size " + window.getWidth() + "x"
					+ window.getHeight());
		}
	}
}
