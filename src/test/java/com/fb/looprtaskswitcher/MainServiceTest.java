package com.fb.looprtaskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
	static final String MAIL = "com.example.mail", MAPS = "com.example.maps", WEB = "com.example.web";
	Context c = Device.context();

	@Before
	public void device() {
		MainService.myEventHandler = null;
		ArcWindow.myEventHandler = null;
		Device.installHome();
		Device.installApp(MAIL, MAIL + ".Inbox", "Mail");
		Device.installApp(MAPS, MAPS + ".Map", "Maps");
		Device.installApp(WEB, WEB + ".Browser", "Web");
		Device.runTasks(WEB, WEB + ".Browser", MAIL, MAIL + ".Inbox", MAPS, MAPS + ".Map");
	}

	@After
	public void noBackService() {
		BackButtonService.running = false;
	}

	static WindowManager wm() {
		return (WindowManager) Device.context().getSystemService(Context.WINDOW_SERVICE);
	}

	static List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(wm())).getViews();
	}

	static List<View> strips(int id) {
		List<View> found = new ArrayList<View>();
		for (View v : windows())
			if (v.getId() == id) found.add(v);
		return found;
	}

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
		return Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
	}

	static void touch(View strip, int action, float x, float y) {
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Swipes in from the left strip and waits the trigger delay: the arc shows. */
	static ArcView open(View strip) {
		touch(strip, MotionEvent.ACTION_DOWN, 2, 40);
		touch(strip, MotionEvent.ACTION_MOVE, 8, 40);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return arcView(arc(1));
	}

	/** Moves onto the centre of a box given in the arc's coordinates, seen from the left strip. */
	static void moveTo(View strip, ArcView a, Rect box, int size) {
		int shift = params(strip).y - (int) a.getY();
		touch(strip, MotionEvent.ACTION_MOVE, box.left + size / 2, box.top + size / 2 - shift);
	}

	static void moveToItem(View strip, ArcView a, int index) {
		List<Rect> frames = ReflectionHelpers.getField(a, "mItemsFrames");
		int bgMargin = ReflectionHelpers.getField(a, "bgMargin");
		moveTo(strip, a, frames.get(index), arc(1).childSize + bgMargin);
	}

	@Test
	public void startAddsTheNotificationAndTheStripsThePreferencesAsk() {
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("trigger_right", true)
				.putBoolean("trigger_bottom", true).putInt("trigger_ly", 50).putInt("trigger_sensitivity_l", 30).commit();
		MainService service = start();
		assertEquals(345, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(R.drawable.icon_notification, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());

		int h = wm().getDefaultDisplay().getHeight(), w = wm().getDefaultDisplay().getWidth();
		int bar = (int) Math.ceil(25 * c.getResources().getDisplayMetrics().density);
		WindowManager.LayoutParams left = params(strips(1).get(0)), right = params(strips(2).get(0)), bottom = params(strips(3).get(0));
		assertEquals(50 * h / 100 + bar, left.y);
		assertEquals(30 * h / 100, left.height);
		assertEquals(Gravity.LEFT | Gravity.TOP, left.gravity);
		assertEquals(30, strips(1).get(0).findViewById(R.id.imgHandler).getLayoutParams().width);
		assertEquals(30 * h / 100 + bar, right.y);
		assertEquals(Gravity.RIGHT | Gravity.TOP, right.gravity);
		assertEquals(25 * w / 100, bottom.x);
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, bottom.gravity);
		assertEquals(50 * w / 100, strips(3).get(0).findViewById(R.id.imgHandler).getLayoutParams().width);
		assertEquals(20, strips(3).get(0).findViewById(R.id.imgHandler).getLayoutParams().height);
		assertTrue(arc(1) != null && arc(2) != null && arc(4) != null);
		assertFalse(arc(1).mVisible);
	}

	@Test
	public void aSwipeShowsPagedAppsAndReleasingOnOneOpensIt() {
		String[] tasks = { WEB, WEB + ".Browser", MAIL, MAIL + ".Inbox", MAPS, MAPS + ".Map", "", "", "", "", "", "" };
		for (int i = 0; i < 3; i++)
			Device.installApp(tasks[6 + 2 * i] = "com.example.a" + i, tasks[7 + 2 * i] = "com.example.a" + i + ".A", "A" + i);
		Device.runTasks(tasks);
		Device.installApp("com.example.rec", "com.example.rec.R", "Rec");
		Device.installApp("com.example.pin", "com.example.pin.P", "Pin");
		Device.recentTasks(WEB, WEB + ".Browser", "com.example.rec", "com.example.rec.R");
		new DataBaseHelper(c).insertBlackApp("com.example.pin", "com.example.pin.P");
		start();
		View strip = strips(1).get(0);
		touch(strip, MotionEvent.ACTION_DOWN, 2, 40);
		touch(strip, MotionEvent.ACTION_MOVE, 8, 40);
		assertFalse(arc(1).mVisible);
		ArcView a = open(strip);
		assertTrue(arc(1).mVisible);
		assertEquals(2, a.arcPages.size());
		assertEquals("[-2, -4, -3, 0, 0, 0, 0]", a.arcPages.get(0).items_id.toString());
		assertEquals("[, com.example.a2, com.example.rec, com.example.pin]", a.arcPages.get(1).items_package.toString());
		assertEquals("[-2, 0, 0, 1]", a.arcPages.get(1).items_id.toString());

		moveToItem(strip, a, 3);
		touch(strip, MotionEvent.ACTION_UP, 8, 40);
		assertFalse(arc(1).mVisible);
		Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PreviewHelper.class.getName(), preview.getComponent().getClassName());
		assertEquals(MAIL, preview.getStringExtra("apackage"));
		assertEquals(MAIL + ".Inbox", preview.getStringExtra("aactivity"));
		PreviewHelper helper = Robolectric.buildActivity(PreviewHelper.class, preview).create().get();
		assertEquals(MAIL + ".Inbox", shadowOf(helper).getNextStartedActivity().getComponent().getClassName());
		assertTrue(helper.isFinishing());
	}

	@Test
	public void homeReachesTheLauncherAndBackEndsInTheGlobalBackAction() {
		start();
		View strip = strips(1).get(0);
		moveToItem(strip, open(strip), 0);
		touch(strip, MotionEvent.ACTION_UP, 8, 40);
		Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("home", preview.getStringExtra("action"));
		PreviewHelper helper = Robolectric.buildActivity(PreviewHelper.class, preview).create().get();
		assertEquals(Device.HOME, shadowOf(helper).getNextStartedActivity().getComponent().getPackageName());

		BackButtonService back = Robolectric.buildService(BackButtonService.class).create().get();
		moveToItem(strip, open(strip), 1);
		touch(strip, MotionEvent.ACTION_UP, 8, 40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[" + AccessibilityService.GLOBAL_ACTION_BACK + "]", shadowOf(back).getGlobalActionsPerformed().toString());
	}

	/** Holds an app, carries it out of the arc onto an option and lets go there. */
	static void option(View strip, int item, int option) {
		ArcView a = open(strip);
		moveToItem(strip, a, item);
		List<Rect> frames = ReflectionHelpers.getField(a, "mOptionsFrames");
		List<Integer> ids = ReflectionHelpers.getField(a, "mOptionsIds");
		int bgMargin = ReflectionHelpers.getField(a, "bgMargin");
		moveTo(strip, a, frames.get(ids.indexOf(option)), arc(1).childSize + bgMargin);
		touch(strip, MotionEvent.ACTION_UP, 8, 40);
	}

	static String pins() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<String> packages = new ArrayList<String>(), activities = new ArrayList<String>();
		new DataBaseHelper(Device.context()).getBlackApps(ids, packages, activities);
		return packages + " " + activities;
	}

	@Test
	public void pinUnpinAndKillFromTheOptions() {
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("trigger_right", true).commit();
		start();
		View strip = strips(1).get(0);
		option(strip, 2, ArcView.OPTIONS_PIN);
		assertEquals("[" + MAIL + "] [" + MAIL + ".Inbox]", pins());
		assertEquals("[]", arcView(arc(2)).recent_apps.pinPackages.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("[" + MAIL + "]", arcView(arc(2)).recent_apps.pinPackages.toString());

		option(strip, 2, ArcView.OPTIONS_PIN);
		assertEquals("[] []", pins());

		option(strip, 2, ArcView.OPTIONS_DELETE);
		AppKillView kill = ReflectionHelpers.getField(arc(1), "mAppKill");
		assertTrue(kill.mVisible && windows().contains(kill));
	}

	@Test
	public void screenOffHidesTheArcAndAConfigurationChangePutsTheStripsBack() {
		start();
		open(strips(1).get(0));
		assertTrue(arc(1).mVisible);
		c.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(arc(1).mVisible);

		int portrait = params(strips(1).get(0)).y;
		RuntimeEnvironment.setQualifiers("+land");
		int h = wm().getDefaultDisplay().getHeight();
		c.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, strips(1).size());
		int y = params(strips(1).get(0)).y;
		assertEquals(30 * h / 100 + (int) Math.ceil(25 * c.getResources().getDisplayMetrics().density), y);
		assertTrue(y != portrait);
		assertEquals(5, windows().size()); // the strip, the arc and its background, info and kill windows
	}
}
