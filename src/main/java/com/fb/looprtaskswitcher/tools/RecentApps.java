/*
 * Builds the pages of items for the arc task switcher from up to four sources, in this order:
 * optional Home and Back entries, running tasks, recent tasks if enabled, and pinned apps stored
 * in DataBaseHelper. Pinned entries live in three parallel lists that the constructor,
 * refreshPinnedApps and pinApp keep in step with the database. reloadApps gathers items into five
 * parallel lists, then splits them into ArcPage objects of at most childCount entries. When the
 * total exceeds childCount, a "next" navigation entry starts every page. It also sets emptyList
 * and caches the pages in arcPages.
 */
package com.fb.looprtaskswitcher.tools;

import android.app.ActivityManager;
import android.content.Context;

import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.db.DataBaseHelper;
import com.fb.looprtaskswitcher.views.ArcPage;

import java.util.ArrayList;
import java.util.List;

public class RecentApps {

	/**
	 * Entries for apps use non-negative ids; empty and navigation entries (next, back, home) use
	 * negative ids.
	 */
	public static final int ITEM_EMPTY_ID = -1;
	public static final int ITEM_PINNED_APP_ID = 1;
	public static final int ITEM_APP_ID = 0;
	public static final int ITEM_NAV_ID = -2;
	public static final int ITEM_BACK_ID = -3;
	public static final int ITEM_HOME_ID = -4;
	/**
	 * These are the drawable resources drawn for empty, next, back and home entries.
	 */
	public static final int ITEM_EMPTY = R.drawable.empty;
	public static final int ITEM_NAV = R.drawable.nav_plus;
	public static final int ITEM_BACK = R.drawable.nav_back;
	public static final int ITEM_HOME = R.drawable.nav_home;

	private Context mContext;
	private ToolsManager tm;
	/**
	 * Holds the result of the last reloadApps call, and is null until the first call.
	 */
	public ArrayList<ArcPage> arcPages;

	public boolean emptyList;
	/**
	 * Index i of pinIds, pinPackages and pinActivities always describes the same pinned entry.
	 */
	public ArrayList<Integer> pinIds;
	public ArrayList<String> pinPackages;
	public ArrayList<String> pinActivities;
	private DataBaseHelper db;

	/**
	 * This is the maximum number of entries per page, counting the "next" entry.
	 */
	private int childCount;

	public RecentApps(Context mContext, int childCount) {
		this.mContext = mContext;
		tm = new ToolsManager(mContext);
		this.childCount = childCount;
		db = new DataBaseHelper(mContext);
		pinIds = new ArrayList<Integer>();
		pinPackages = new ArrayList<String>();
		pinActivities = new ArrayList<String>();
		db.getBlackApps(pinIds, pinPackages, pinActivities);
	}

	public void refreshPinnedApps() {
		pinIds.clear();
		pinPackages.clear();
		pinActivities.clear();
		// The lists are cleared first so the reload from the database does not append duplicates.
		db.getBlackApps(pinIds, pinPackages, pinActivities);
	}

	public ArrayList<ArcPage> reloadApps() {

		boolean pinHome = tm.getBool(mContext
				.getString(R.string.key_show_home_button));
		boolean pinBack = tm.getBool(mContext
				.getString(R.string.key_show_back_button));
		boolean recentApps = tm.getBool(mContext
				.getString(R.string.key_recent_apps));
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(
				Integer.MAX_VALUE, 0);
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(Integer.MAX_VALUE);
		List<ActivityManager.RunningAppProcessInfo> runningProcessTasks = am
				.getRunningAppProcesses();

		final int count = runningTasks.size();
		final int recentcount = recentTasks.size();
		final int pincount = pinPackages.size();
		int optionsCount = 0;
		if (pinHome)
			optionsCount++;
		if (pinBack)
			optionsCount++;
		ArrayList<String> runningPackages = new ArrayList<String>();
		int runningCount = runningProcessTasks.size();
		for (int ri = 0; ri < runningCount; ri++) {
			ActivityManager.RunningAppProcessInfo info = runningProcessTasks
					.get(ri);
			// Only the first package of each process's pkgList is recorded, so a task counts as
			// running only when its package is listed first.
			runningPackages.add(info.pkgList[0]);
		}
		String myPackage = this.mContext.getPackageName();

		ArrayList<Integer> items_id = new ArrayList<Integer>();
		ArrayList<String> items_title = new ArrayList<String>();
		ArrayList<String> items_package = new ArrayList<String>();
		ArrayList<String> items_activity = new ArrayList<String>();
		ArrayList<String> items_version = new ArrayList<String>();

		// Home and Back are placed before every app, after any "next" entry that paging inserts.
		if (pinHome) {
			items_id.add(ITEM_HOME_ID);
			items_title.add(mContext.getString(R.string.home));
			items_package.add("");
			items_activity.add("");
			items_version.add("");
		}
		if (pinBack) {
			items_id.add(ITEM_BACK_ID);
			items_title.add(mContext.getString(R.string.back));
			items_package.add("");
			items_activity.add("");
			items_version.add("");
		}

		for (int i = 0; i < count; i++) {
			String packageName = runningTasks.get(i).topActivity.getPackageName();
			String myActivity = runningTasks.get(i).topActivity.getClassName();
			String myName = tm.getName(packageName, myActivity);
			String version = tm.getVersion(packageName);
			boolean alreadyPinned = validatePin(packageName, myActivity);
			// Index 0 is skipped because getRunningTasks lists the most recent task, the
			// foreground one, first. Each other task must belong to an installed package that is
			// not the home app, has a non-empty name, is not this app, has a recorded running
			// process, and is not one of the two excluded packages.
			if (tm.isPackageExists(packageName)
					&& !tm.checkIsHome(packageName)
					&& !myName.equals("")
					&& !myPackage.equals(packageName)
					&& runningPackages.contains(packageName)
					&& !packageName.equals("com.android.systemui")
					&& !packageName.equals("com.fb.glovebox") && i != 0) {
				items_id.add(alreadyPinned ? ITEM_PINNED_APP_ID : ITEM_APP_ID);
				items_title.add(myName);
				items_package.add(packageName);
				items_activity.add(myActivity);
				items_version.add(version);
			}
		}

		if (recentApps) {
			for (int i = 0; i < recentcount; i++) {
				String packageName = recentTasks.get(i).baseIntent
						.getComponent().getPackageName();
				String myActivity = recentTasks.get(i).baseIntent
						.getComponent().getClassName();
				String myName = tm.getName(packageName, myActivity);
				String version = tm.getVersion(packageName);
				boolean alreadyPinned = validatePin(packageName, myActivity);
				// Recent tasks also skip index 0 and skip any package already listed, so each
				// package appears at most once from these two sources.
				if (tm.isPackageExists(packageName)
						&& !tm.checkIsHome(packageName)
						&& !myName.equals("")
						&& !myPackage.equals(packageName)
						&& !packageName.equals("com.android.systemui")
						&& !packageName.equals("com.fb.glovebox") && i != 0
						&& !items_package.contains(packageName)) {
					items_id.add(alreadyPinned ? ITEM_PINNED_APP_ID
							: ITEM_APP_ID);
					items_title.add(myName);
					items_package.add(packageName);
					items_activity.add(myActivity);
					items_version.add(version);
				}
			}
		}

		if (pincount > 0) {
			for (int i = 0; i < pincount; i++) {
				String packageName = pinPackages.get(i);
				String myActivity = pinActivities.get(i);
				String myName = tm.getName(packageName, myActivity);
				String version = tm.getVersion(packageName);
				// A pinned entry is skipped only when its package and its activity each already
				// occur somewhere in the list; the two are checked independently.
				if (!items_package.contains(packageName)
						|| !items_activity.contains(myActivity)) {
					items_id.add(ITEM_PINNED_APP_ID);
					items_title.add(myName);
					items_package.add(packageName);
					items_activity.add(myActivity);
					items_version.add(version);
				}
			}
		}

		arcPages = new ArrayList<ArcPage>();
		ArcPage temp_page = new ArcPage();
		int temp_size = 0;
		int appscount = items_id.size();

		// For example, with childCount 5 and 7 items: page one holds "next" plus items 0–3, which
		// closes it at size 5. Page two holds "next" plus items 4–6 and is closed by the last
		// item. With at most childCount items there is a single page with no "next" entry; with no
		// items, no page is made.
		for (int i = 0; i < appscount; i++) {
			if (appscount > childCount && temp_size == 0) {
				temp_page.items_id.add(0, ITEM_NAV_ID);
				temp_page.items_title
						.add(0, this.mContext.getString(R.string.next));
				temp_page.items_package.add(0, "");
				temp_page.items_activity.add(0, "");
				temp_page.items_version.add(0, "");
				temp_size++;
			}
			temp_page.items_id.add(items_id.get(i));
			temp_page.items_title.add(items_title.get(i));
			temp_page.items_package.add(items_package.get(i));
			temp_page.items_activity.add(items_activity.get(i));
			temp_page.items_version.add(items_version.get(i));
			temp_size++;

			if (temp_size == childCount || (i + 1) == appscount) {
				if (temp_size > 0)
					arcPages.add(temp_page);
				temp_page = new ArcPage();
				temp_size = 0;
			}
		}

		// emptyList is true when the list holds nothing besides the Home and Back options.
		emptyList = (appscount - optionsCount) == 0;

		return arcPages;
	}

	/**
	 * Pinning inserts a database row and appends its id, package and activity together. Unpinning
	 * finds the entry by activity name alone, then deletes the row and the same index from all
	 * three lists.
	 */
	public void pinApp(String pinpackage, String pinActivity, boolean pinned) {
		boolean alreadyPinned = validatePin(pinpackage, pinActivity);
		if (!alreadyPinned && pinned == true) {
			int id = db.insertBlackApp(pinpackage, pinActivity);
			pinIds.add(id);
			pinPackages.add(pinpackage);
			pinActivities.add(pinActivity);
		} else if (alreadyPinned && pinned == false) {

			int index = pinActivities.indexOf(pinActivity);
			if (index != -1) {
				db.deleteBlackApp(pinIds.get(index));
				pinIds.remove(index);
				pinPackages.remove(index);
				pinActivities.remove(index);
			}
		}
	}

	/**
	 * Only the first occurrence of the activity is checked. For example, if pinActivities holds
	 * "a.Main" at index 2, the result is true only when pinPackages at index 2 equals pinpackage.
	 */
	private boolean validatePin(String pinpackage, String pinActivity) {
		if (pinActivities.size() == 0)
			return false;
		if (pinActivities.contains(pinActivity)) {
			int index = pinActivities.indexOf(pinActivity);
			if (pinPackages.get(index).equals(pinpackage))
				return true;
		}
		return false;
	}

}
