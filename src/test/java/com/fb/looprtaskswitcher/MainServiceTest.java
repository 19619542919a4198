package com.fb.looprtaskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;

import com.fb.looprtaskswitcher.db.DataBaseHelper;
import com.fb.looprtaskswitcher.tools.PreviewHelper;
import com.fb.looprtaskswitcher.views.AppKillView;
import com.fb.looprtaskswitcher.views.ArcView;
import com.fb.looprtaskswitcher.views.ArcWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
	static final String MAIL = "com.example.mail", WEB = "com.example.web";
	Context c = Device.context();
	View strip;

	@Before
	public void device() {
		// These handlers are static, so a service from an earlier test would otherwise still be
		// reachable here.
		MainService.myEventHandler = ArcWindow.myEventHandler = null;
		Device.installHome();
		Device.installApp(MAIL, MAIL + ".Inbox", "Mail");
		Device.installApp(WEB, WEB + ".Browser", "Web");
		// runTasks replaces the task list, so tests that call it again override this default.
		Device.runTasks(WEB, WEB + ".Browser", MAIL, MAIL + ".Inbox");
		// Removed so each test sees only the root commands it caused.
		ROOT_COMMANDS.delete();
		ROOT_SHELL.delete();
	}

	@After
	public void noBackService() {
		// The flag is static, and a test that starts BackButtonService would otherwise send later
		// tests' back presses through it instead of root.
		BackButtonService.running = false;
	}

	/** What su ran: src/test/bin's am and input, first on the tests' PATH, record it here. */
	static final File ROOT_COMMANDS = new File("target/root-commands");

	static final File ROOT_SHELL = new File("target/root-shell");

	static boolean ranAsRoot(String command) throws Exception {
		// su runs outside the test thread, so the log is polled up to 100 times with 100 ms
		// pauses, about ten seconds, before giving up.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			if (ROOT_COMMANDS.exists() && Files.readAllLines(ROOT_COMMANDS.toPath()).contains(command)) return true;
		return false;
	}

	/** Whether the root shell that ran the last command ends. */
	static boolean rootShellEnds() throws Exception {
		// The first line of ROOT_SHELL holds the shell's pid; ProcessHandle.of is empty once that
		// process has gone.
		long pid = Long.parseLong(Files.readAllLines(ROOT_SHELL.toPath()).get(0));
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			if (!ProcessHandle.of(pid).isPresent()) return true;
		return false;
	}

	static List<View> windows() {
		// Every view the service has added as a window, in the order they were added.
		return ((ShadowWindowManagerImpl) Shadow.extract(Device.context().getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/**
	 * Strip windows are told apart by view id: 1 left, 2 right and 3 bottom in these tests.
	 */
	static List<View> strips(int id) {
		List<View> found = new ArrayList<View>();
		for (View v : windows())
			if (v.getId() == id) found.add(v);
		return found;
	}

	/**
	 * Arcs are told apart by their location field: 1 goes with the left strip, 2 with the right
	 * and 4 with the bottom; null when none matches.
	 */
	static ArcWindow arc(int location) {
		for (View v : windows())
			if (v instanceof ArcWindow && ((ArcWindow) v).location == location) return (ArcWindow) v;
		return null;
	}

	static ArcView arcView(ArcWindow w) {
		return ReflectionHelpers.getField(w, "arc_layout");
	}

	static WindowManager.LayoutParams params(View v) {
		return (WindowManager.LayoutParams) v.getLayoutParams();
	}

	MainService start() {
		// startCommand runs onStartCommand, which adds the strips; the left strip must exist then,
		// or get(0) throws.
		MainService s = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
		strip = strips(1).get(0);
		return s;
	}

	void touch(int action, float x, float y) {
		// Down and event times are both 0 and the meta state is empty; only action and position
		// matter to the strip.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Swipes in from the left strip and waits the trigger delay. */
	ArcView open() {
		// A press near the strip's edge followed by a move of 6 px inward, at the same height, is
		// the swipe.
		touch(MotionEvent.ACTION_DOWN, 2, 40);
		touch(MotionEvent.ACTION_MOVE, 8, 40);
		// The arc only appears after the trigger delay, as the swipe test checks before calling
		// open; 100 ms covers it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return arcView(arc(1));
	}

	/** Moves onto the middle of the item square (or option) given in the arc's coordinates. */
	void moveTo(ArcView a, String frames, int index) {
		// Frames are read from the arc's private lists by name, so renaming those fields breaks
		// this helper.
		Rect box = ReflectionHelpers.<List<Rect>>getField(a, frames).get(index);
		// half is half the item square plus its background margin, which puts the touch on the
		// square's centre.
		int half = (arc(1).childSize + (int) ReflectionHelpers.getField(a, "bgMargin")) / 2;
		// The arc view's y is added and the strip window's y taken away, because all touches go to
		// the strip window while the frames use the arc's coordinates.
		touch(MotionEvent.ACTION_MOVE, box.left + half, box.top + half + a.getY() - params(strip).y);
	}

	@Test
	public void startAddsTheNotificationAndTheStripsThePreferencesAsk() {
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("trigger_right", true)
				.putBoolean("trigger_bottom", true).putInt("trigger_ly", 50).putInt("trigger_sensitivity_l", 30).commit();
		MainService service = start();
		assertEquals(345, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(R.drawable.icon_notification, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());

		int h = service.getResources().getDisplayMetrics().heightPixels, w = service.getResources().getDisplayMetrics().widthPixels;
		// The offset added to every side strip's y, 25 dp rounded up: 25 px at density 1.
		int bar = (int) Math.ceil(25 * c.getResources().getDisplayMetrics().density);
		WindowManager.LayoutParams left = params(strip), right = params(strips(2).get(0)), bottom = params(strips(3).get(0));
		// trigger_ly is a percentage of the screen height: at a height of 800 and density 1, y is
		// 50 * 800 / 100 + 25 = 425.
		assertEquals(50 * h / 100 + bar, left.y);
		assertEquals(30 * h / 100, left.height);
		assertEquals(30, strip.findViewById(R.id.imgHandler).getLayoutParams().width);
		assertEquals(30 * h / 100 + bar, right.y);
		assertEquals(Gravity.RIGHT | Gravity.TOP, right.gravity);
		// The bottom strip starts a quarter of the width in and, by its handle's width, is half
		// the screen wide, so it sits centred.
		assertEquals(25 * w / 100, bottom.x);
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, bottom.gravity);
		assertEquals(50 * w / 100, strips(3).get(0).findViewById(R.id.imgHandler).getLayoutParams().width);
		assertFalse(arc(1).mVisible || arc(2).mVisible || arc(4).mVisible);
	}

	@Test
	public void aSwipeShowsPagedAppsAndReleasingOnOneOpensIt() {
		// Twelve strings make six package, activity pairs; the loop fills pairs 2 to 5 with a2 to
		// a5 after web and mail.
		String[] tasks = { WEB, WEB + ".Browser", MAIL, MAIL + ".Inbox", "", "", "", "", "", "", "", "" };
		for (int i = 2; i < 6; i++)
			Device.installApp(tasks[2 * i] = "com.example.a" + i, tasks[2 * i + 1] = "com.example.a" + i + ".A", "A" + i);
		Device.runTasks(tasks);
		Device.installApp("com.example.rec", "com.example.rec.R", "Rec");
		Device.installApp("com.example.pin", "com.example.pin.P", "Pin");
		// rec exists only in the recent list and pin only as a pinned entry, so the second page
		// shows that both reach the arc even though neither is running.
		Device.recentTasks(WEB, WEB + ".Browser", "com.example.rec", "com.example.rec.R");
		new DataBaseHelper(c).insertBlackApp("com.example.pin", "com.example.pin.P");
		start();
		touch(MotionEvent.ACTION_DOWN, 2, 40);
		touch(MotionEvent.ACTION_MOVE, 8, 40);
		// Right after the swipe nothing shows yet; open then waits out the delay.
		assertFalse(arc(1).mVisible);
		ArcView a = open();
		assertTrue(arc(1).mVisible);
		assertEquals("[-2, -4, -3, 0, 0, 0, 0]", a.arcPages.get(0).items_id.toString());
		// The first page is full, so a5 spills onto the second page, followed by rec and pin; ids
		// and packages are printed side by side to check both lists in one go.
		assertEquals("[-2, 0, 0, 1][, com.example.a5, com.example.rec, com.example.pin]",
				a.arcPages.get(1).items_id + "" + a.arcPages.get(1).items_package);

		moveTo(a, "mItemsFrames", 3);
		touch(MotionEvent.ACTION_UP, 8, 40);
		assertFalse(arc(1).mVisible);
		// The arc does not start the app itself: it starts PreviewHelper with the package and
		// activity as extras, which then starts the app.
		Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PreviewHelper.class.getName(), preview.getComponent().getClassName());
		assertEquals(MAIL + " " + MAIL + ".Inbox", preview.getStringExtra("apackage") + " " + preview.getStringExtra("aactivity"));
		PreviewHelper helper = Robolectric.buildActivity(PreviewHelper.class, preview).create().get();
		assertEquals(MAIL + ".Inbox", shadowOf(helper).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeReachesTheLauncherAndBackGoesThroughRootOrTheGlobalBackAction() throws Exception {
		start();
		moveTo(open(), "mItemsFrames", 0);
		touch(MotionEvent.ACTION_UP, 8, 40);
		Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		PreviewHelper helper = Robolectric.buildActivity(PreviewHelper.class, preview).create().get();
		assertEquals(Device.HOME, shadowOf(helper).getNextStartedActivity().getComponent().getPackageName());

		moveTo(open(), "mItemsFrames", 1);
		touch(MotionEvent.ACTION_UP, 8, 40);
		assertTrue(ranAsRoot("input keyevent 4"));

		// Creating the service sets its running flag, so the next back press is broadcast to it
		// and becomes the global back action; @After clears the flag again.
		BackButtonService back = Robolectric.buildService(BackButtonService.class).create().get();
		moveTo(open(), "mItemsFrames", 1);
		touch(MotionEvent.ACTION_UP, 8, 40);
		// The broadcast is only delivered once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[" + AccessibilityService.GLOBAL_ACTION_BACK + "]", shadowOf(back).getGlobalActionsPerformed().toString());
	}

	/** Holds the mail app, carries it out of the arc onto an option and lets go there. */
	void option(int option) {
		// Item 2 is mail here because web, the front task, is not in the arc; holding it brings
		// out the options, and releasing over one applies it.
		ArcView a = open();
		moveTo(a, "mItemsFrames", 2);
		moveTo(a, "mOptionsFrames", ReflectionHelpers.<List<Integer>>getField(a, "mOptionsIds").indexOf(option));
		touch(MotionEvent.ACTION_UP, 8, 40);
	}

	static String pins() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<String> packages = new ArrayList<String>();
		// Pinned apps are stored in the same table that insertBlackApp writes.
		new DataBaseHelper(Device.context()).getBlackApps(ids, packages, new ArrayList<String>());
		return packages.toString();
	}

	@Test
	public void pinUnpinAndKillFromTheOptions() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("trigger_right", true).commit();
		start();
		option(ArcView.OPTIONS_PIN);
		assertEquals("[" + MAIL + "]", pins());
		// The right arc holds its own copy of the pins and only reloads it after a delay; it is
		// empty until the looper has run for a second.
		assertEquals("[]", arcView(arc(2)).recent_apps.pinPackages.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("[" + MAIL + "]", arcView(arc(2)).recent_apps.pinPackages.toString());

		// The same option on a pinned app removes the pin.
		option(ArcView.OPTIONS_PIN);
		assertEquals("[]", pins());

		// carried onto delete and back onto the app, the lift kills nothing
		ArcView a = open();
		moveTo(a, "mItemsFrames", 2);
		moveTo(a, "mOptionsFrames", ReflectionHelpers.<List<Integer>>getField(a, "mOptionsIds").indexOf(ArcView.OPTIONS_DELETE));
		moveTo(a, "mItemsFrames", 2);
		touch(MotionEvent.ACTION_UP, 8, 40);
		AppKillView kill = ReflectionHelpers.getField(arc(1), "mAppKill");
		assertFalse(kill.mVisible);

		option(ArcView.OPTIONS_DELETE);
		// The kill view is shown and added as its own window while root force-stops the app.
		assertTrue(kill.mVisible && windows().contains(kill));
		assertTrue(ranAsRoot("am force-stop " + MAIL));
		// The root shell that ran the force-stop has to exit, not stay behind.
		assertTrue(rootShellEnds());
		// the icon's pop-in, shrink and spin end with the 400 ms the view stays up
		AnimationSet animation = (AnimationSet) kill.findViewById(R.id.layoutContent).getAnimation();
		// The animation must be initialised before its duration can be worked out from its parts.
		animation.initialize(1, 1, 1, 1);
		assertEquals(400, animation.computeDurationHint());
	}

	@Test
	public void haloOpensTheTappedAppEvenWithNoLauncherEntry() {
		// The tool app answers only CATEGORY_DEFAULT, so it has no launcher entry.
		Device.installApp("com.example.tool", "com.example.tool.Main", "Tool", Intent.CATEGORY_DEFAULT);
		Device.runTasks(WEB, WEB + ".Browser", "com.example.tool", "com.example.tool.Main");
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("halo_float", true).commit();
		start();
		moveTo(open(), "mItemsFrames", 2);
		touch(MotionEvent.ACTION_UP, 8, 40);
		// With halo_float set, the first activity started is the app itself, started by component,
		// which works without a launcher entry.
		assertEquals(new ComponentName("com.example.tool", "com.example.tool.Main"),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
	}

	@Test
	public void theStripsPauseWhileTheKeyboardShowsAndStayAwayOnARotation() throws Exception {
		// root's dumpsys (src/test/bin) reports the keyboard shown; the service asks it every 2.5 s
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("keyboard_block", true).commit();
		// Built without start so the test can destroy the service itself, which stops it polling
		// the keyboard.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		assertEquals(1, strips(1).size());
		// The keyboard check runs on its own timer and reports back to the main looper, so the
		// test idles and sleeps in turns for up to about ten seconds until every window is gone.
		for (int i = 0; i < 100 && !windows().isEmpty(); i++, Thread.sleep(100))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(windows().isEmpty());
		// A configuration change normally puts the strips back, but while the keyboard shows they
		// must stay away.
		c.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(windows().isEmpty());
		service.destroy();
	}

	@Test
	public void screenOffHidesTheArcsAndAConfigurationChangePutsTheStripsBack() {
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("trigger_bottom", true).commit();
		start();
		open();
		// A press on the bottom strip opens the bottom arc while the left one is still open, so
		// both arcs are visible together.
		strips(3).get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(arc(1).mVisible && arc(4).mVisible);
		c.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(arc(1).mVisible || arc(4).mVisible);

		// Read from the strip added at start, to compare with the strip that replaces it after the
		// rotation.
		int portrait = params(strip).y;
		RuntimeEnvironment.setQualifiers("+land");
		c.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		int y = params(strips(1).get(0)).y;
		// No trigger_ly is set, so the left strip uses 30 percent of the new landscape height plus
		// the 25 dp offset; it differs from portrait because the height changed.
		assertEquals(30 * c.getResources().getDisplayMetrics().heightPixels / 100 + (int) Math.ceil(25 * c.getResources().getDisplayMetrics().density), y);
		assertTrue(y != portrait);
		assertEquals(10, windows().size()); // two strips, each arc and its background, info and kill windows
	}
}
