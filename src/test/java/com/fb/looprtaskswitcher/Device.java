/*
 * Prepares the device state the program reads through Robolectric before a test starts it:
 * installed apps with their MAIN intent filters, icon pack themes backed by real compiled
 * resources, the home launcher, and the running and recent task lists. Everything goes into
 * Robolectric's shadow package manager and activity manager, so it lasts for the current test
 * only, except the built apks, which are cached in a temporary directory for the whole JVM. The
 * task helpers replace the previous lists on each call rather than adding to them.
 */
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
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
		// The label goes into both the application and the activity as a non-localised label, so
		// either lookup returns it without resources.
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.name = label;
		app.nonLocalizedLabel = label;
		ActivityInfo info = new ActivityInfo();
		info.packageName = pkg;
		info.name = activity;
		info.nonLocalizedLabel = label;
		info.applicationInfo = app;
		// Exported so that activities in other packages, the program here, may start it.
		info.exported = true;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = "1.0";
		pi.applicationInfo = app;
		// The package must be installed before the activity is added to it.
		shadowOf(context().getPackageManager()).installPackage(pi);
		shadowOf(context().getPackageManager()).addOrUpdateActivity(info);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		// With no categories given the activity is a plain launcher entry; passing categories
		// replaces LAUNCHER instead of adding to it, so Intent.CATEGORY_DEFAULT alone gives an app
		// with no launcher entry.
		for (String category : categories.length == 0 ? new String[] { Intent.CATEGORY_LAUNCHER } : categories)
			filter.addCategory(category);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
		return info;
	}

	/**
	 * Created on first use and kept for the JVM, so each pack's apk is built once however many
	 * tests install it.
	 */
	static File apks;

	/**
	 * A package in the launcher THEME category whose Resources are those of an apk that aapt builds
	 * from src/test/resources/iconpacks/dir (none when dir is null).
	 */
	public static void installIconPack(String pkg, String label, String dir) throws Exception {
		// Every theme, even one with no dir, gets a launcher entry in the THEME category; what
		// decides whether it is an icon pack lies in its resources.
		installApp(pkg, pkg + ".Theme", label, "com.anddoes.launcher.THEME");
		if (dir == null)
			return;
		if (apks == null)
			apks = Files.createTempDirectory("iconpacks").toFile();
		File src = new File(Device.class.getResource("/iconpacks/" + dir).toURI());
		File apk = new File(apks, pkg + ".apk");
		// An apk built earlier is reused as is, so editing the pack sources needs the temporary
		// directory to start empty.
		if (!apk.exists()) {
			File manifest = new File(new File(apks, pkg), "AndroidManifest.xml");
			// mkdir rather than mkdirs, because apks already exists and only the package's own
			// directory is missing.
			manifest.getParentFile().mkdir();
			Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
					+ " package=\"" + pkg + "\"/>").getBytes());
			// The framework resources apk is passed with -I so the pack's resources can refer to
			// android: attributes and types.
			List<String> aapt = new ArrayList<String>(Arrays.asList("aapt", "package", "-M", manifest.getPath(),
					"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()));
			// res and assets are each optional, so a pack can carry only an xml resource, only an
			// assets file, or both.
			if (new File(src, "res").isDirectory())
				aapt.addAll(Arrays.asList("-S", new File(src, "res").getPath()));
			if (new File(src, "assets").isDirectory())
				aapt.addAll(Arrays.asList("-A", new File(src, "assets").getPath()));
			// inheritIO shows aapt's own messages in the test output, and a nonzero exit stops the
			// test before a missing apk is loaded.
			if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0)
				throw new IllegalStateException("aapt failed for " + dir);
		}
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		Resources app = context().getResources();
		// Registering the Resources in this map makes the shadow package manager return them for
		// the package, so the program reads the pack's drawables and appfilter from the built apk.
		ShadowPackageManager.resources.put(pkg, new Resources(assets, app.getDisplayMetrics(), app.getConfiguration()));
	}

	/** The home launcher that every device has. */
	public static void installHome() {
		// HOME with DEFAULT is what a home intent resolves to; LAUNCHER also makes it an ordinary
		// app entry.
		installApp(HOME, HOME_ACTIVITY, "Home", Intent.CATEGORY_HOME, Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_DEFAULT);
	}

	/** Running tasks, the front one first, given as package, activity pairs; each package gets a process. */
	public static void runTasks(String... packagesAndActivities) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// The arguments are read in pairs, so an odd count throws on the last package.
		for (int i = 0; i < packagesAndActivities.length; i += 2) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(packagesAndActivities[i], packagesAndActivities[i + 1]);
			// Base and top activity are the same, as for a task holding one activity.
			task.baseActivity = task.topActivity;
			tasks.add(task);
			// Process ids are 1000 plus the pair's array index, so runTasks(WEB, webActivity,
			// MAIL, mailActivity) gives WEB pid 1000 and MAIL pid 1002.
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
