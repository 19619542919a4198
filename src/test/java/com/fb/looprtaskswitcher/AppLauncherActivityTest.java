/*
 * Tests AppLauncherActivity, which reads an item from the mitem extra and an action from maction,
 * starts one activity or none, and finishes. Each test builds the activity with create only, then
 * uses started to check that it is finishing and to take the intent it started, or null. The mail
 * app is installed before every test; its recent task is set only where the launch is expected to
 * resume a task.
 */
package com.fb.looprtaskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fb.looprtaskswitcher.classes.LooprItemInfo;
import com.fb.looprtaskswitcher.tools.ToolsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherActivityTest {

	private static final String PKG = "com.example.mail";
	private static final String ACT = PKG + ".Inbox";

	@Before
	public void installMail() {
		Device.installApp(PKG, ACT, "Mail");
	}

	/**
	 * buttonType is only set to a nonzero value for the launcher item, where 2 selects the home
	 * action in the test that uses it.
	 */
	private static LooprItemInfo item(int type, String pkg, String cls, int buttonType) {
		LooprItemInfo item = new LooprItemInfo();
		item.type = type;
		item.packageName = pkg;
		item.className = cls;
		item.buttonType = buttonType;
		return item;
	}

	private static AppLauncherActivity launch(LooprItemInfo item, int action) {
		// The action goes in unconditionally; -1 is an action the other tests do not use, and with
		// it the outcome depends on the item alone.
		Intent intent = new Intent(Device.context(), AppLauncherActivity.class).putExtra("maction", action);
		if (item != null) intent.putExtra("mitem", item);
		// Only create runs, so everything these tests check happens in onCreate or in callbacks
		// posted from it.
		return Robolectric.buildActivity(AppLauncherActivity.class, intent).create().get();
	}

	private static Intent started(AppLauncherActivity activity) {
		assertTrue(activity.isFinishing());
		// Asserting finishing first means every test also checks that the activity closes itself,
		// whatever it started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launchesTheAppsTask() {
		Device.recentTasks(PKG, ACT);
		Intent intent = started(launch(item(LooprItemInfo.TYPE_DEFAULT, PKG, ACT, 0), AppLauncherActivity.ACTION_LAUNCH_APP));
		assertEquals(new ComponentName(PKG, ACT), intent.getComponent());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking with the two flags checks both are present while ignoring any other flags the
		// activity adds.
		assertEquals(flags, intent.getFlags() & flags);
	}

	@Test
	public void aFailedTaskLaunchOfAnAppWithNoLauncherEntryEndsQuietly() {
		// With checkActivities on, Robolectric throws for an intent that no installed activity
		// resolves; the unknown package makes the launch fail, and the test requires the activity
		// to finish without starting anything.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(started(launch(item(LooprItemInfo.TYPE_DEFAULT, "com.example.gone", "com.example.gone.Main", 0),
				AppLauncherActivity.ACTION_LAUNCH_APP)));
	}

	@Test
	public void opensTheAppsDetails() {
		Intent intent = started(launch(item(LooprItemInfo.TYPE_DEFAULT, PKG, ACT, 0), AppLauncherActivity.ACTION_APP_DETAILS));
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals(Uri.parse("package:" + PKG), intent.getData());
	}

	@Test
	public void goesHomeForTheHomeAction() {
		Device.installHome();
		Intent intent = started(launch(item(LooprItemInfo.launcherType, null, null, 2), -1));
		assertEquals(new ComponentName(Device.HOME, Device.HOME_ACTIVITY), intent.getComponent());
	}

	@Test
	public void opensMainActivityForThisAppsOwnPackage() {
		Context context = Device.context();
		// The class name is ignored here: any item carrying this app's own package opens
		// MainActivity.
		Intent intent = started(launch(item(LooprItemInfo.TYPE_DEFAULT, context.getPackageName(), "any", 0), -1));
		assertEquals(new ComponentName(context, MainActivity.class), intent.getComponent());
	}

	@Test
	public void finishesAtOnceWithNoItem() {
		assertNull(started(launch(null, AppLauncherActivity.ACTION_LAUNCH_APP)));
	}

	@Test
	public void waitsOverALockedKeyguardOnlyWhenTheLockScreenPreferenceIsOn() {
		Context context = Device.context();
		// The keyguard is locked for both halves; only the preference differs.
		shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		assertEquals(new ComponentName(PKG, ACT), started(launch(item(LooprItemInfo.TYPE_DEFAULT, PKG, ACT, 0), -1)).getComponent());

		new ToolsManager(context).setBool(context.getString(R.string.key_overlockscreen), true);
		AppLauncherActivity activity = launch(item(LooprItemInfo.TYPE_DEFAULT, PKG, ACT, 0), -1);
		// At 99 ms the launch is still pending and the activity still open; one more millisecond,
		// 100 in all, lets the delayed launch run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(new ComponentName(PKG, ACT), started(activity).getComponent());
	}
}
