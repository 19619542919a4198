/*
 * Builds app icons for a package/activity pair set through setPackage and setActivity. The icons
 * can come from an installed icon pack chosen in preferences, or from the app itself.
 * loadIconPacks reads the pack's appfilter data into shared lists and fields; it must run before
 * getFromIconPack, and if it has not run, or finds no such pack, getFromIconPack returns the app's
 * own icon from getIconPackage. When the pack maps the component to a drawable, that drawable is
 * used. Otherwise, if the pack has a back image, getIconDrawable_Custom composites the scaled app
 * icon onto it, with an optional mask and overlay. loadSpecificIconPack instead collects every
 * drawable name a given pack lists into caller lists. Each XML file is read from the pack's assets
 * first, and from its xml resources when the asset cannot be opened.
 */
package com.fb.looprtaskswitcher.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fb.looprtaskswitcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IconManager {

    /**
     * Parallel to array_drawable: entry i is a component string in ComponentName.toString form,
     * "ComponentInfo{package/class}", and entry i of array_drawable names its drawable.
     */
    ArrayList<String> array_component = new ArrayList<String>();
    ArrayList<String> array_drawable = new ArrayList<String>();
    /**
     * Back image names from iconback elements; getFromIconPack only uses the first one.
     */
    ArrayList<String> array_iconback = new ArrayList<String>();
    ArrayList<String> array_iconupon = new ArrayList<String>();
    /**
     * Raw "factor" text of the last scale element read; it stays null when the pack has none, and
     * getFromIconPack then uses 1.0.
     */
    String scale;
    /**
     * Side length in pixels of generated icons, set by both load methods from tm.calculateDpi(50).
     */
    int iconHeightScaled;
    /**
     * Resources of the icon pack package; drawable names from the XML are resolved against these.
     */
    Resources resourcesExternal;
    PackageManager pm;
    /**
     * img1 of the last iconmask element read, or null when the pack has none.
     */
    String smask = null;
    Context mContext;
    ToolsManager tm;
    /**
     * Becomes true only in loadIconPacks, once the selected pack package is found installed.
     */
    boolean usingIconpack = false;
    Bitmap bitmap;

    public IconManager(Context context) {
        mContext = context;
        tm = new ToolsManager(mContext);
    }

    private SharedPreferences prefs;
    String ippackage;

    // This function loads the xml
    public void loadIconPacks() {
        // Getting the user selected icon pack
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // With no pack chosen, the default "none" is looked up as a package name, and nothing is
        // loaded unless a package by that name is installed.
        ippackage = prefs.getString(mContext.getString(R.string.key_iconpack_package), "none");
        ToolsManager tm = new ToolsManager(mContext);
        iconHeightScaled = tm.calculateDpi(50);
        // If user selected an Iconpack then load the xml
        if (isPackageExists(ippackage)) {
            pm = mContext.getPackageManager();
            // This flag is set before any parsing. A pack whose XML fails to load therefore still
            // counts as in use, and getFromIconPack then finds empty lists and falls back to
            // getIconPackage.
            usingIconpack = true;
            try {
                resourcesExternal = pm.getResourcesForApplication(ippackage);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                try {
                    AssetManager am = resourcesExternal.getAssets();
                    // Only an IOException from opening or reading the asset triggers the resource
                    // fallback below; a malformed asset throws SAXException, which the outer catch
                    // logs without a retry.
                    InputStream is = am.open("appfilter.xml");
                    Document doc = db.parse(is);

                    NodeList nl = doc.getElementsByTagName("item");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element)nl.item(i);
                        // A missing DOM attribute reads as "", so both lists grow together and
                        // stay index-aligned.
                        array_component.add(e.getAttribute("component"));
                        array_drawable.add(e.getAttribute("drawable"));
                    }
                    nl = doc.getElementsByTagName("iconback");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element)nl.item(i);
                        String value = e.getAttribute("img1");
                        // One iconback element can supply up to three back images; empty
                        // attributes are skipped.
                        if (!value.equals("")) {
                            array_iconback.add(value);
                        }
                        value = e.getAttribute("img2");
                        if (!value.equals("")) {
                            array_iconback.add(value);
                        }
                        value = e.getAttribute("img3");
                        if (!value.equals("")) {
                            array_iconback.add(value);
                        }
                    }
                    nl = doc.getElementsByTagName("iconupon");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element)nl.item(i);
                        String value = e.getAttribute("img1");
                        // Unlike the back images, an empty img1 is still added here.
                        array_iconupon.add(value);
                    }

                    nl = doc.getElementsByTagName("scale");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element)nl.item(i);
                        String value = e.getAttribute("factor");
                        // Each later scale element overwrites the earlier value, so the last one
                        // wins.
                        scale = value;
                    }

                    nl = doc.getElementsByTagName("iconmask");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element)nl.item(i);
                        String value = e.getAttribute("img1");
                        smask = value;
                    }
                } catch (IOException ioe) {
                    // Unable to load appfilter from assets folder, use a plan C
                    int mid = resourcesExternal.getIdentifier("appfilter", "xml", ippackage);
                    if (mid != 0) {
                        XmlResourceParser xrp = resourcesExternal.getXml(mid);
                        try {
                            int eventType = xrp.getEventType();
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    String name = xrp.getName();
                                    // Unlike the asset path, this path reads only img1 for
                                    // iconback.
                                    if (name.equals("iconback")) {
                                        String value = xrp.getAttributeValue(null, "img1");
                                        array_iconback.add(value);
                                    }
                                    if (name.equals("iconupon")) {
                                        String value = xrp.getAttributeValue(null, "img1");
                                        array_iconupon.add(value);
                                    }
                                    if (name.equals("scale")) {
                                        String value = xrp.getAttributeValue(null, "factor");
                                        scale = value;
                                    }
                                    if (name.equals("iconmask")) {
                                        String value = xrp.getAttributeValue(null, "img1");
                                        smask = value;
                                    }
                                    if (name.equals("item")) {
                                        String value = xrp.getAttributeValue(null, "component");
                                        array_component.add(value);
                                        value = xrp.getAttributeValue(null, "drawable");
                                        array_drawable.add(value);
                                    }
                                }
                                // Advances to the next parser event; the loop ends at
                                // END_DOCUMENT.
                                eventType = xrp.next();
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } finally {
                            // Closes the parser even when parsing throws.
                            xrp.close();
                        }
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                // Failures are logged; whatever entries were read before the error stay in the
                // lists.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the drawable names a given pack lists to the caller's parallel lists, skipping any name
     * already in drawable, so calling it twice adds nothing new. It sets pm and resourcesExternal,
     * but leaves the array fields and usingIconpack untouched.
     */
    public void loadSpecificIconPack(String iconpackage, ArrayList<String> component,
            ArrayList<String> drawable) {
        iconHeightScaled = tm.calculateDpi(50);
        // If user selected an Iconpack then load the xml
        if (isPackageExists(iconpackage)) {
            pm = mContext.getPackageManager();
            try {
                resourcesExternal = pm.getResourcesForApplication(iconpackage);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                try {
                    AssetManager am = resourcesExternal.getAssets();
                    InputStream is = am.open("drawable.xml");
                    Document doc = db.parse(is);

                    NodeList nl = doc.getElementsByTagName("item");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element)nl.item(i);
                        if (!drawable.contains(e.getAttribute("drawable"))) {
                            // drawable.xml carries no component, so the drawable name is stored in
                            // both lists to keep them aligned.
                            component.add(e.getAttribute("drawable"));
                            drawable.add(e.getAttribute("drawable"));
                        }
                    }
                } catch (IOException ioe) {
                    // Unable to load drawable from assets folder, use a plan C
                    int mid = resourcesExternal.getIdentifier("drawable", "xml", iconpackage);
                    if (mid != 0) {
                        XmlResourceParser xrp = resourcesExternal.getXml(mid);
                        try {
                            int eventType = xrp.getEventType();
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    String name = xrp.getName();
                                    if (name.equals("item")) {
                                        if (!drawable.contains(xrp.getAttributeValue(null,
                                                "drawable"))) {
                                            component.add(xrp.getAttributeValue(null, "drawable"));
                                            drawable.add(xrp.getAttributeValue(null, "drawable"));
                                        }
                                    }
                                }
                                eventType = xrp.next();
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } finally {
                            xrp.close();
                        }
                    }
                }
                // This block runs whatever the drawable.xml step found. Because names from
                // drawable.xml were added first, appfilter only adds drawables not yet seen.
                try {
                    AssetManager am = resourcesExternal.getAssets();
                    InputStream is = am.open("appfilter.xml");
                    Document doc = db.parse(is);

                    NodeList nl = doc.getElementsByTagName("item");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element)nl.item(i);
                        if (!drawable.contains(e.getAttribute("drawable"))) {
                            // For example, if drawable.xml listed "clock" and appfilter maps
                            // ComponentInfo{a/a.B} to "clock", that appfilter item is skipped and
                            // the component list keeps "clock" for it.
                            component.add(e.getAttribute("component"));
                            drawable.add(e.getAttribute("drawable"));
                        }
                    }
                } catch (IOException ioe) {
                    // Unable to load appfilter from assets folder, use a plan C
                    int mid = resourcesExternal.getIdentifier("appfilter", "xml", iconpackage);
                    if (mid != 0) {
                        XmlResourceParser xrp = resourcesExternal.getXml(mid);
                        try {
                            int eventType = xrp.getEventType();
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    String name = xrp.getName();
                                    if (name.equals("item")) {
                                        if (!drawable.contains(xrp.getAttributeValue(null,
                                                "drawable"))) {
                                            component.add(xrp.getAttributeValue(null, "component"));
                                            drawable.add(xrp.getAttributeValue(null, "drawable"));
                                        }
                                    }
                                }
                                eventType = xrp.next();
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } finally {
                            xrp.close();
                        }
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Target app for getFromIconPack and getIconPackage; set these through the setters before
     * calling them.
     */
    String mPackage;
    String mActivity;
    String mIcon;

    public void setPackage(String mPackage) {
        this.mPackage = mPackage;
    }

    public void setActivity(String mActivity) {
        this.mActivity = mActivity;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    /**
     * Any package the PackageManager can describe counts as existing; NameNotFoundException means
     * false.
     */
    public boolean isPackageExists(String targetPackage) {
        PackageManager pm = mContext.getPackageManager();
        boolean ret = false;
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    public boolean getIconpack() {
        return usingIconpack;
    }

    // This Function search in the array if the icon exist and return it
    public Drawable getFromIconPack() {
        if (!usingIconpack) {
            return getIconPackage();
        }

        Drawable d;
        String cpinfo;

        if (mPackage == null || mPackage.equals("") || mActivity == null || mActivity.equals("")) {
            d = mContext.getResources().getDrawable(R.drawable.empty);
        } else {
            try {
                PackageManager pm = mContext.getPackageManager();
                // The key prefers the package's launcher component, which can differ from
                // mActivity; with no launch intent it is built in the same
                // "ComponentInfo{package/class}" form from mPackage and mActivity.
                Intent launchIntent = pm.getLaunchIntentForPackage(mPackage);
                String bak = "ComponentInfo{" + mPackage + "/" + mActivity + "}";
                if (launchIntent == null) {
                    cpinfo = bak;
                } else {
                    cpinfo = launchIntent.getComponent().toString();
                }
                if (cpinfo == null)
                    cpinfo = bak;

                // Loads the icons via the ArrayList
                if (array_component.contains(cpinfo)) {
                    // Resolves against ippackage, which only loadIconPacks sets.
                    int id = resourcesExternal
                            .getIdentifier(
                                    array_drawable.get(array_component.indexOf(cpinfo)),
                                    "drawable", ippackage);
                    d = resourcesExternal.getDrawable(id);
                } else {
                    // We load the icon using the custom generator
                    if (array_iconback.size() > 0) {
                        Drawable iconback = null;
                        int iconbackid = resourcesExternal.getIdentifier(array_iconback.get(0),
                                "drawable", ippackage);
                        if (array_iconback.size() > 0) {
                            iconback = resourcesExternal.getDrawable(iconbackid);
                        }
                        Drawable iconupon = null;
                        int iconuponid = -1;
                        if (array_iconupon.size() > 0) {
                            iconuponid = resourcesExternal.getIdentifier(array_iconupon.get(0),
                                    "drawable", ippackage);
                        }
                        // getIdentifier returns 0 for an unknown name, so only a positive id is
                        // loaded.
                        if (iconuponid > 0) {
                            iconupon = resourcesExternal.getDrawable(iconuponid);
                        }
                        Drawable mask = null;
                        int maskid = -1;
                        if (smask != null) {
                            maskid = resourcesExternal.getIdentifier(smask, "drawable", ippackage);
                        }
                        if (maskid > 0) {
                            mask = resourcesExternal.getDrawable(maskid);
                        }
                        // A pack with no scale element draws the icon at the full size of
                        // its back.
                        d = getIconDrawable_Custom(getIconPackage(), iconback, iconupon,
                                scale == null ? 1.0 : Double.parseDouble(scale),
                                array_iconupon.size() > 0, mask, smask != null);
                    } else {
                        d = getIconPackage();
                    }
                }
            } catch (Exception e) {
                // If after all that we can't even load the application then we
                // drawn a empty icon....
                Log.e("IconLoadingError", e.getMessage() + "");
                d = mContext.getResources().getDrawable(R.drawable.empty);
            }
        }
        return d;
    }

    /**
     * Decodes an image file path and scales it to a calculateDpi(75) square. It returns null when
     * the file cannot be decoded or any exception occurs.
     */
    private Drawable getIconFromFile(String iconValue) {
        Drawable icondraw = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap mbitmap = BitmapFactory.decodeFile(iconValue, options);
            if (mbitmap == null) {
                icondraw = null;
            } else {
                mbitmap = Bitmap.createScaledBitmap(mbitmap, tm.calculateDpi(75),
                        tm.calculateDpi(75), true);
                icondraw = new BitmapDrawable(mContext.getResources(), mbitmap.copy(
                        Bitmap.Config.ARGB_8888, true));
            }
        } catch (Exception e) {
        }
        return icondraw;
    }

    /**
     * Resolves the activity with an explicit intent and returns the icon of the first result whose
     * class name equals mActivity. A missing package, no match or an exception gives the empty
     * drawable.
     */
    public Drawable getIconPackage() {
        Drawable icon;
        if (this.mPackage == null || mPackage.equals("") || this.mActivity == null
                || mActivity.equals("")) {
            icon = mContext.getResources().getDrawable(R.drawable.empty);
        } else {
            try {
                if (isPackageExists(mPackage)) {
                    final PackageManager pm = mContext.getPackageManager();
                    final Intent componentIntent = new Intent();
                    componentIntent.setClassName(mPackage, mActivity);
                    final List<ResolveInfo> apps = pm.queryIntentActivities(componentIntent, 0);
                    final int count = apps.size();
                    for (int i = 0; i < count; i++) {
                        final ResolveInfo info = apps.get(i);
                        if (info.activityInfo.name.equals(mActivity)) {
                            return info.loadIcon(pm);
                        }
                    }
                }
            } catch (Exception e) {
                // Fall back to an empty icon
                Log.e("IconLoadingError", e.getMessage() + "");
                icon = mContext.getResources().getDrawable(R.drawable.empty);
                return icon;
            }
            icon = mContext.getResources().getDrawable(R.drawable.empty);
        }
        return icon;
    }

    /**
     * Draws the icon, shrunk by calculateDpi(13) in each dimension, centred on a copy of bg. With
     * a 100 px back and a 13 px margin, the icon becomes 87 px and is drawn at 50 - 43 = 7.
     */
    private Drawable getIconDrawable_SetBg(Drawable icon, Drawable bg) {
        Bitmap iconBit = drawableToBitmap(icon);
        // drawableToBitmap can return the drawable's own bitmap, so each copy here is a new
        // mutable bitmap; drawing on it leaves the source drawable unchanged, and Canvas requires
        // a mutable bitmap.
        iconBit = iconBit.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap bgBit = drawableToBitmap(bg);
        bgBit = bgBit.copy(Bitmap.Config.ARGB_8888, true);
        Canvas comboImageIconBg = new Canvas(bgBit);
        iconBit = Bitmap.createScaledBitmap(iconBit, bgBit.getWidth() - tm.calculateDpi(13),
                bgBit.getHeight() - tm.calculateDpi(13), true);
        comboImageIconBg.drawBitmap(iconBit, bgBit.getWidth() / 2 - iconBit.getWidth() / 2,
                bgBit.getHeight() / 2 - iconBit.getHeight() / 2, null);
        Drawable result = new BitmapDrawable(mContext.getResources(), bgBit);
        return result;
    }

    /*
     * Used when the iconpack doesn't have the icon, so we generate it based
     * on drawables in the iconpack.
     */
    private Drawable getIconDrawable_Custom(Drawable icon, Drawable iconback, Drawable iconupon,
            Double scale, boolean onTop, Drawable maskdraw, boolean mask) {
        Bitmap bUpon = null, bmask = null;
        Bitmap iconBit = drawableToBitmap(icon);
        iconBit = iconBit.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap bbackground = drawableToBitmap(iconback);
        bbackground = bbackground.copy(Bitmap.Config.ARGB_8888, true);
        bbackground = Bitmap.createScaledBitmap(bbackground, iconHeightScaled, iconHeightScaled,
                true);
        // Draw everything in our drawables....
        boolean mupon = iconupon != null;
        if (mupon) {
            bUpon = drawableToBitmap(iconupon);
        }
        if (mupon) {
            bUpon = bUpon.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (mupon) {
            bUpon = Bitmap.createScaledBitmap(bUpon, iconHeightScaled, iconHeightScaled, true);
        }

        boolean mmask = maskdraw != null;
        if (mmask) {
            bmask = drawableToBitmap(maskdraw);
        }
        if (mmask) {
            bmask = bmask.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (mmask) {
            bmask = Bitmap.createScaledBitmap(bmask, iconHeightScaled, iconHeightScaled, true);
        }

        // For example, with iconHeightScaled 100 and scale 0.8, the icon is 80 px and is placed at
        // 100/2 - 80/2 = 10 on both axes; a scale above 1 gives a negative offset, so the icon is
        // cropped by the back's edges.
        int scalesize = (int)(scale * iconHeightScaled / 1.0);
        int scalesizeh = (int)(scale * iconHeightScaled / 1.0);
        int xpos = iconHeightScaled / 2 - scalesize / 2;
        int ypos = iconHeightScaled / 2 - scalesize / 2;

        Canvas comboImageIconBg = new Canvas(bbackground);
        iconBit = Bitmap.createScaledBitmap(iconBit, scalesize, scalesizeh, true);
        if (mmask) {
            // If a mask exists.....
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_OUT keeps the icon only where the mask is transparent, so opaque mask pixels
            // erase the icon beneath them.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Let's create a new Canvas First
            Bitmap emptyBitmap = drawableToBitmap(mContext.getResources().getDrawable(
                    R.drawable.empty));
            emptyBitmap = emptyBitmap.copy(Bitmap.Config.ARGB_8888, true);
            emptyBitmap = Bitmap.createScaledBitmap(emptyBitmap, iconHeightScaled,
                    iconHeightScaled, true);
            Canvas comboImageMask = new Canvas(emptyBitmap);
            // Draw the icon first
            comboImageMask.drawBitmap(iconBit, xpos, ypos, null);
            // Include the mask via PorterDuff...
            comboImageMask.drawBitmap(bmask, 0, 0, mPaint);
            // The xfermode is reset, and the masked layer is then drawn onto the back with plain
            // alpha blending.
            mPaint.setXfermode(null);
            // Now icon into the main canvas.
            comboImageIconBg.drawBitmap(emptyBitmap, 0, 0, null);
        } else {
            // Simply draw the icon
            comboImageIconBg.drawBitmap(iconBit, xpos, ypos, null);
        }
        if (mupon) {
            // If we have anything of the top....
            // Draw it...
            comboImageIconBg.drawBitmap(bUpon, 0, 0, null);

        }
        Drawable result = new BitmapDrawable(mContext.getResources(), bbackground);
        return result;
    }

    /**
     * Returns a BitmapDrawable's own bitmap rather than a copy, which is why callers copy before
     * drawing on it. Other drawables are rendered at their intrinsic size, and one reporting no
     * intrinsic size (-1) makes createBitmap throw.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }
}
