/*
 * Robolectric tests across the switcher: how RecentApps builds pages, DataBaseHelper's black-app
 * rows, how ArcView counts and hit-tests items, how IconManager looks up icons in an icon pack,
 * and ToolsManager's scaled default sizes. apps() installs a home app, three apps and systemui
 * through Device. ids() flattens the pages into one string so that a whole result is compared at
 * once.
 */
package com.fb.looprtaskswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.fb.looprtaskswitcher.Device;
import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.db.DataBaseHelper;
import com.fb.looprtaskswitcher.tools.IconManager;
import com.fb.looprtaskswitcher.tools.RecentApps;
import com.fb.looprtaskswitcher.tools.ToolsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SwitcherRulesTest {
	static final String MAIL = "com.example.mail", MAPS = "com.example.maps", WEB = "com.example.web";
	Context c = Device.context();

	void apps() {
		Device.installHome();
		Device.installApp(MAIL, MAIL + ".Inbox", "Mail");
		Device.installApp(MAPS, MAPS + ".Map", "Maps");
		Device.installApp(WEB, WEB + ".Browser", "Web");
		Device.installApp("com.android.systemui", "com.android.systemui.S", "UI");
	}

	static String ids(ArrayList<ArcPage> pages) {
		String s = "";
		for (ArcPage p : pages)
			s += p.items_id + "" + p.items_package;
		return s;
	}

	@Test
	public void recentAppsFiltersAndPages() {
		apps();
		Device.runTasks(WEB, WEB + ".Browser", Device.HOME, Device.HOME_ACTIVITY, c.getPackageName(), "com.fb.looprtaskswitcher.MainActivity",
				"com.android.systemui", "com.android.systemui.S", "com.example.gone", "g.G", MAIL, MAIL + ".Inbox");
		Device.recentTasks(MAPS, MAPS + ".Map", MAIL, MAIL + ".Inbox", WEB, WEB + ".Browser");
		new DataBaseHelper(c).insertBlackApp(MAPS, MAPS + ".Map");
		new DataBaseHelper(c).insertBlackApp(MAIL, MAIL + ".Inbox");
		// In the expected strings, each page holds at most three items.
		RecentApps r = new RecentApps(c, 3);
		// Home, this app, systemui and the uninstalled com.example.gone never show among the
		// packages. Mail and Web fill the second page and Maps the third, and every page starts
		// with an item whose id is −2 and whose package is empty.
		assertEquals("[-2, -4, -3][, , ][-2, 1, 0][, com.example.mail, com.example.web][-2, 1][, com.example.maps]",
				ids(r.reloadApps()));
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("recent_apps", false).commit();
		// With recent_apps off, Web drops out and only the two rows added by insertBlackApp, Mail
		// and Maps, remain, on a single page after the first.
		assertEquals("[-2, -4, -3][, , ][-2, 1, 1][, com.example.mail, com.example.maps]", ids(r.reloadApps()));
		assertEquals(false, r.emptyList);
		Device.runTasks(WEB, WEB + ".Browser");
		r.refreshPinnedApps();
		r.pinApp(MAIL, MAIL + ".Inbox", false);
		r.pinApp(MAPS, MAPS + ".Map", false);
		// With both apps passed to pinApp with false and only Web running, no app page is left,
		// the first page loses its −2 item, and emptyList turns true.
		assertEquals("[-4, -3][, ]", ids(r.reloadApps()));
		assertEquals(true, r.emptyList);
	}

	@Test
	public void dataBaseInsertsAndDeletesPins() {
		DataBaseHelper db = new DataBaseHelper(c);
		// A fresh database numbers rows from 1, and each insert returns its row id.
		assertEquals(1, db.insertBlackApp(MAIL, MAIL + ".Inbox"));
		assertEquals(2, db.insertBlackApp(MAPS, MAPS + ".Map"));
		assertEquals(1, db.deleteBlackApp(1));
		// Deleting an id that is already gone removes 0 rows rather than failing.
		assertEquals(0, db.deleteBlackApp(1));
		ArrayList<Integer> id = new ArrayList<Integer>();
		ArrayList<String> pkg = new ArrayList<String>(), act = new ArrayList<String>();
		db.getBlackApps(id, pkg, act);
		assertEquals("[2][com.example.maps][com.example.maps.Map]", "" + id + pkg + act);
	}

	static void move(ArcView a, int x, int y) {
		// The listener is called directly, skipping touch dispatch, so only its own hit test
		// decides mSelIndex.
		a.mTouchListener.onTouch(a, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
	}

	@Test
	public void arcCountsItemsOnEachEdgeAndHitsTheirWholeSquare() {
		// childCount is private and is read by reflection. With these arguments it is 8 on the
		// left, right and bottom edges alike.
		for (int location : new int[] { ArcView.LOCATION_LEFT, ArcView.LOCATION_RIGHT, ArcView.LOCATION_BOTTOM })
			assertEquals(8, (int) ReflectionHelpers.getField(new ArcView(c, 10, 60, 400, location), "childCount"));
		Device.installHome();
		ArcView a = new ArcView(c, 10, 60, 400, ArcView.LOCATION_LEFT);
		a.setContent();
		// With only the home app installed, the arc holds 2 items.
		assertEquals(2, a.itemsCount);
		Rect home = a.mItemsFrames.get(0);
		int side = 60 + a.bgMargin;
		// side is the second size argument plus bgMargin. The corner side px right of and below
		// the frame's top-left still selects item 0, one px to the left selects nothing, and the
		// top-left corner itself selects item 0, so the square includes both of its edges.
		move(a, home.left + side, home.top + side);
		assertEquals(0, a.mSelIndex);
		move(a, home.left - 1, home.top);
		assertEquals(-1, a.mSelIndex);
		move(a, home.left, home.top);
		assertEquals(0, a.mSelIndex);
	}

	static Drawable icon(String pkg, String activity) {
		// A new IconManager per call loads the packs again, so every call sees the
		// iconpack_package preference as it stands at that moment.
		IconManager im = new IconManager(Device.context());
		im.loadIconPacks();
		im.setPackage(pkg);
		im.setActivity(activity);
		return im.getFromIconPack();
	}

	@Test
	public void iconsComeFromTheAppOrTheChosenPack() throws Exception {
		apps();
		// An empty package gives R.drawable.empty. With no pack chosen, an installed app keeps the
		// platform's default app icon.
		assertEquals(R.drawable.empty, shadowOf(icon("", "")).getCreatedFromResId());
		assertEquals(android.R.drawable.sym_def_app_icon, shadowOf(icon(MAIL, MAIL + ".Inbox")).getCreatedFromResId());

		// the pack's appfilter names the mail icon, an iconback and a scale
		Device.installIconPack("com.example.pack", "Pack", "assets_pack");
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("iconpack_package", "com.example.pack").commit();
		Resources pack = c.getPackageManager().getResourcesForApplication("com.example.pack");
		assertEquals(pack.getIdentifier("icon_mail", "drawable", "com.example.pack"),
				shadowOf(icon(MAIL, MAIL + ".Inbox")).getCreatedFromResId());
		// Maps is not in the pack's appfilter, so its icon is built as a bitmap 50 dp wide. The
		// 0.5 px tolerance absorbs rounding.
		Bitmap made = ((BitmapDrawable) icon(MAPS, MAPS + ".Map")).getBitmap();
		assertEquals(50 * c.getResources().getDisplayMetrics().density, made.getWidth(), 0.5);

		// with an iconback and no scale, an app the pack doesn't list is still drawn on the back
		Device.installIconPack("com.example.noscale", "No Scale", "noscale_pack");
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("iconpack_package", "com.example.noscale").commit();
		made = ((BitmapDrawable) icon(MAPS, MAPS + ".Map")).getBitmap();
		assertEquals(50 * c.getResources().getDisplayMetrics().density, made.getWidth(), 0.5);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void aDefaultSizeIsScaledOnceWhicheverWayItIsRead() {
		ToolsManager tm = new ToolsManager(c);
		// At hdpi, with a density of 1.5, both ways of reading arc_size must give 450. Scaling
		// twice would give 675.
		assertEquals(450, tm.defaultInt("arc_size"));
		assertEquals(450, tm.getInt("arc_size", true));
	}
}
