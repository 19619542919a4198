/*
 * Tests icon pack discovery, the pack chooser dialog, the icon picker, loading an icon from a pack
 * spec, icon composition and appfilter parsing, against theme packages that Device installs before
 * each test. Two of the four themes count as packs, so listing and the dialog expect exactly two.
 * Expected drawables are checked by the colour of their centre pixel, so CLOCK and MAIL must match
 * the pixels of the pack's icon_clock and icon_mail drawables. Picker results and item specs share
 * one string form, the package and the drawable name joined by a semicolon.
 */
package com.fb.androidhelper.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fb.androidhelper.miscellaneous.BitmapUtils;
import com.fb.looprtaskswitcher.Device;
import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.classes.LooprItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Icon packs are theme packages whose resources aapt builds here from src/test/resources/iconpacks:
 * assets_pack has assets/appfilter.xml, xml_pack an xml/appfilter resource, both config_iconpack
 * and their drawables; theme has an appfilter but no config_iconpack, and a fourth theme has nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconPackHelperTest {
	static final String ASSETS_PACK = "com.example.assetspack";
	static final String XML_PACK = "com.example.xmlpack";
	static final int CLOCK = 0xFFFB8C00, MAIL = 0xFF1E88E5;

	/**
	 * The Robolectric application, shared by every helper call in this class.
	 */
	Context context = Device.context();

	@Before
	public void installThemes() throws Exception {
		// Installed again before every test; Device reuses an apk it has already built, so only
		// the first install runs aapt.
		Device.installIconPack(ASSETS_PACK, "Assets Pack", "assets_pack");
		Device.installIconPack(XML_PACK, "Xml Pack", "xml_pack");
		Device.installIconPack("com.example.theme", "Appfilter Theme", "theme");
		Device.installIconPack("com.example.bare", "Bare Theme", null);
	}

	/**
	 * Linear search by display name; returns null when no pack has that name, so a later field
	 * access fails loudly.
	 */
	static IconPackInfo pack(ArrayList packs, String name) {
		for (Object pack : packs)
			if (((IconPackInfo) pack).name.equals(name))
				return (IconPackInfo) pack;
		return null;
	}

	/**
	 * Only the centre pixel is read, which avoids edges and padding; it assumes the drawable is a
	 * BitmapDrawable.
	 */
	static int centre(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void listIconPacksFindsPacksAndLeavesOutOtherThemes() {
		ArrayList packs = IconPackHelper.listIconPacks(context);
		List<String> names = new ArrayList<String>();
		for (Object pack : packs)
			names.add(((IconPackInfo) pack).name);
		// Sorted first because listIconPacks promises no order.
		Collections.sort(names);
		assertEquals(Arrays.asList("Assets Pack", "Xml Pack"), names);
		assertEquals(ASSETS_PACK, pack(packs, "Assets Pack").packageName);
		assertEquals(XML_PACK, pack(packs, "Xml Pack").packageName);
	}

	@Test
	public void pickIconListsPacksAndTapOpensPickerForResult() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment fragment = new Fragment();
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "icons").commit();
		activity.getSupportFragmentManager().executePendingTransactions();

		IconPackHelper.pickIcon(activity, fragment);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter rows = dialog.getListView().getAdapter();
		assertEquals(2, rows.getCount());
		// The adapter's order is not fixed, so the index of the Xml Pack row is found first (0 if
		// the first row is it, else 1), and the next line confirms it.
		int xml = ((TextView) rows.getView(0, null, dialog.getListView())).getText().equals("Xml Pack") ? 0 : 1;
		assertEquals("Xml Pack", ((TextView) rows.getView(xml, null, dialog.getListView())).getText().toString());
		shadowOf(dialog).clickOnItem(xml);

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IconPickerActivity.class.getName(), started.intent.getComponent().getClassName());
		// The support library packs the fragment's index into the upper 16 bits of a request code
		// started from a fragment, so the mask recovers the code pickIcon passed.
		assertEquals(IconPackHelper.DEFAULT_CODE, started.requestCode & 0xffff);
		assertEquals(XML_PACK, ((IconPackInfo) started.intent
				.getParcelableExtra(IconPickerActivity.EXTRA_PACKAGE)).packageName);
	}

	@Test
	public void pickerShowsPackAndReturnsTappedIcon() {
		Intent intent = new Intent(context, IconPickerActivity.class).putExtra(IconPickerActivity.EXTRA_PACKAGE,
				pack(IconPackHelper.listIconPacks(context), "Assets Pack"));
		// across processes, as a device passes it
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		// Without the app's class loader the extras could not rebuild IconPackInfo when the
		// activity reads EXTRA_PACKAGE.
		intent.setExtrasClassLoader(IconPickerActivity.class.getClassLoader());

		IconPickerActivity activity = Robolectric.buildActivity(IconPickerActivity.class, intent).setup().get();
		assertEquals("Assets Pack", ((TextView) activity.findViewById(R.id.txtIconPickerTitle)).getText().toString());
		assertEquals("2 icons available",
				((TextView) activity.findViewById(R.id.txtIconPickerSummary)).getText().toString());
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());
		// in drawable name order, each drawn from the pack
		assertEquals(CLOCK, centre(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable()));
		assertEquals(MAIL, centre(((ImageView) grid.getAdapter().getView(1, null, grid)).getDrawable()));

		// Tapping position 1, the second icon in name order, returns icon_mail.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(ASSETS_PACK + ";icon_mail",
				shadowOf(activity).getResultIntent().getStringExtra(IconPickerActivity.EXTRA_NEW_ICON));
	}

	@Test
	public void itemWithIconPackSpecLoadsPackDrawable() {
		LooprItemInfo item = new LooprItemInfo();
		item.type = LooprItemInfo.TYPE_DEFAULT;
		item.packageName = "com.example.mail";
		item.className = "com.example.mail.Inbox";
		// The same package;drawable form the picker returns, so a picked icon can be stored on the
		// item and loaded later.
		item.iconPackSpec = ASSETS_PACK + ";icon_mail";
		assertEquals(MAIL, centre(item.loadIcon(context)));
	}

	@Test
	public void composeIconLaysBackIconMaskAndUpon() {
		// q is an eighth of the icon side, so the points below sit in the middle of each
		// quarter-sized region; at density 1, size is 54 and q is 6.
		int size = BitmapUtils.dpToPx(54, context), q = size / 8;
		Paint paint = new Paint();
		Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// The paint is still opaque black here, so the mask is opaque over the left half and
		// transparent over the right.
		new Canvas(mask).drawRect(0, 0, size / 2, size, paint); // cuts the left half
		Bitmap upon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		paint.setColor(Color.BLUE);
		new Canvas(upon).drawRect(0, 0, size, size / 2, paint); // covers the top half

		Bitmap green = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), red = green.copy(Bitmap.Config.ARGB_8888, true);
		green.eraseColor(Color.GREEN);
		red.eraseColor(Color.RED);

		// With scale 0.5 the icon is half the side and centred, covering about 2q to 6q on each
		// axis; the back fills the rest, the mask removes the icon's left half, and upon is drawn
		// over the top half.
		Bitmap icon = ((BitmapDrawable) IconPackHelper.composeIcon(context, new BitmapDrawable(green),
				new BitmapDrawable(red), new BitmapDrawable(upon), 0.5, false, new BitmapDrawable(mask),
				false)).getBitmap();
		assertEquals(size, icon.getWidth());
		// A point near the bottom-left corner lies outside the scaled icon, so only the back shows
		// there.
		assertEquals(Color.RED, icon.getPixel(1, size - 2)); // back around the half-size icon
		assertEquals(Color.GREEN, icon.getPixel(5 * q, 5 * q)); // icon
		assertEquals(Color.RED, icon.getPixel(3 * q, 5 * q)); // icon masked away
		assertEquals(Color.BLUE, icon.getPixel(5 * q, 3 * q)); // upon over the icon
	}

	@Test
	public void loadAppFilterReadsAssetsFileAndXmlResource() {
		IconPackHelper helper = new IconPackHelper(context);
		helper.loadAppFilter(ASSETS_PACK, false);
		// Drawables and components come back in file order and in parallel, so index i of
		// drawableNames serves index i of componentNames.
		assertEquals(Arrays.asList("icon_mail", "icon_clock"), helper.drawableNames);
		assertEquals(Arrays.asList("ComponentInfo{com.example.mail/com.example.mail.Inbox}",
				"ComponentInfo{com.example.clock/com.example.clock.Clock}"), helper.componentNames);
		assertEquals(Arrays.asList("back_1", "back_2", "back_3"), helper.iconBacks);
		assertEquals(Arrays.asList("upon_1"), helper.iconUpons);
		// The scale is kept as the raw string from the file; composeIcon is given a double.
		assertEquals("0.75", helper.scaleFactor);
		assertEquals("mask_1", helper.iconMask);

		helper = new IconPackHelper(context);
		helper.loadAppFilter(XML_PACK, false);
		assertEquals(Arrays.asList("icon_note"), helper.drawableNames);
		assertEquals(Arrays.asList("back_x"), helper.iconBacks);
		assertEquals(Arrays.asList("upon_x"), helper.iconUpons);
		assertEquals("0.5", helper.scaleFactor);
		assertEquals("mask_x", helper.iconMask);

		// overwriting keeps a drawable that two components share
		helper = new IconPackHelper(context);
		helper.loadAppFilter(XML_PACK, true);
		// The xml pack maps two components to icon_note; with overwriting off, as in the load
		// above, it is listed once.
		assertEquals(Arrays.asList("icon_note", "icon_note"), helper.drawableNames);

		// the picker's pack loader reads the xml resource too
		IconPackInfo info = pack(IconPackHelper.listIconPacks(context), "Xml Pack");
		info.load(context);
		// The picker's loader counts distinct drawables, so the shared icon_note yields one item.
		assertEquals(1, info.items.size());
		assertEquals(Arrays.asList("back_x"), info.iconBacks);
		assertEquals("mask_x", info.iconMask);
	}
}
