package com.fb.looprtaskswitcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The host's part in the tests: the apps, launcher and tasks a device has before the program runs. */
public final class Device {

	public static final String HOME = "com.example.home";
	public static final String HOME_ACTIVITY = HOME + ".Home";

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs a package with one activity, labelled, that answers the given categories of MAIN. */
	public static ActivityInfo installApp(String pkg, String activity, String label, String... categories) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.name = label;
		app.nonLocalizedLabel = label;
		ActivityInfo info = new ActivityInfo();
		info.packageName = pkg;
		info.name = activity;
		info.nonLocalizedLabel = label;
		info.applicationInfo = app;
		info.exported = true;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = "1.0";
		pi.applicationInfo = app;
		shadowOf(context().getPackageManager()).installPackage(pi);
		shadowOf(context().getPackageManager()).addOrUpdateActivity(info);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		for (String category : categories.length == 0 ? new String[] { Intent.CATEGORY_LAUNCHER } : categories)
			filter.addCategory(category);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
		return info;
	}

	/** The home launcher that every device has. */
	public static void installHome() {
		installApp(HOME, HOME_ACTIVITY, "Home", Intent.CATEGORY_HOME, Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_DEFAULT);
	}

	/** Running tasks, the front one first, given as package, activity pairs; each package gets a process. */
	public static void runTasks(String... packagesAndActivities) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (int i = 0; i < packagesAndActivities.length; i += 2) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(packagesAndActivities[i], packagesAndActivities[i + 1]);
			task.baseActivity = task.topActivity;
			tasks.add(task);
			processes.add(new ActivityManager.RunningAppProcessInfo(packagesAndActivities[i], 1000 + i,
					new String[] { packagesAndActivities[i] }));
		}
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(tasks);
		shadowOf(am).setProcesses(processes);
	}

	/** Recent tasks, the newest first, given as package, activity pairs. */
	public static void recentTasks(String... packagesAndActivities) {
		List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
		for (int i = 0; i < packagesAndActivities.length; i += 2) {
			ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
			task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(
					new ComponentName(packagesAndActivities[i], packagesAndActivities[i + 1]));
			tasks.add(task);
		}
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
	}
}
