/*
 * Builds the list of installed icon packs, loads one pack's appfilter definition into shared lists
 * and fields, and composes themed icons from a base icon plus back, upon and mask images. The
 * static methods query the package manager and show a chooser dialog whose selection goes to an
 * IconSelectionListener. An instance must call loadAppFilter before its fields mean anything: it
 * sets packageName and resources, and fills componentNames, drawableNames, iconBacks, iconUpons,
 * scaleFactor and iconMask. Those image names can then be resolved through getDrawableByName
 * against resources and passed to composeIcon.
 */
package com.fb.androidhelper.iconpack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.fb.androidhelper.R;
import com.fb.androidhelper.miscellaneous.BitmapUtils;
import com.fb.androidhelper.miscellaneous.MiscUtils;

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
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper to: - Get list of compatible Icon Packs that users have installed. -
 * Load the icon
 * pack, build list of icons contained, generate compatible Drawable icons.
 *
 */
public class IconPackHelper {
    /**
     * Kept as the raw text of the factor attribute of the pack's scale tag; when several scale
     * tags exist the last one parsed wins, and it stays null if the pack has none.
     */
    public String scaleFactor;
    /**
     * Drawable name from the img1 attribute of the last iconmask tag parsed, or null when the pack
     * declares no mask.
     */
    public String iconMask = null;
    public PackageManager packageManager;
    public Resources resources;
    public boolean loaded = false;
    public String packageName = "";
    /**
     * Parallel to drawableNames: loadAppFilter always adds to both lists together, so the
     * component at index i maps to the drawable at the same index.
     */
    public ArrayList componentNames;
    /**
     * Lists are never cleared, so calling loadAppFilter again appends to what earlier calls left
     * here, and the duplicate check also sees those earlier entries.
     */
    public ArrayList drawableNames;
    public ArrayList iconBacks;
    public ArrayList iconUpons;
    public ArrayList items;
    public static int DEFAULT_CODE = 71;
    private Context context;

    public IconPackHelper(Context context) {
        this.context = context;
        componentNames = new ArrayList();
        drawableNames = new ArrayList();
        iconBacks = new ArrayList();
        iconUpons = new ArrayList();
        items = new ArrayList();
    }

    /**
     * Utility function to compose icon, back, upon and mask into the final
     * icon. The upon and mask images can be null.
     */
    public static Drawable composeIcon(Context context, Drawable icon, Drawable back, Drawable upon, Double scale,
                                       boolean bScaleSmaller, Drawable mask, boolean mutate) {
        // Every layer is scaled to this square, 54 dp converted to pixels, so the back, upon and
        // mask always line up at the origin.
        int size = BitmapUtils.dpToPx(54, context);

        Bitmap composite;
        Bitmap iconBitmap;
        // Copies are mutable ARGB_8888 bitmaps so later scaling and drawing work on a uniform,
        // writable format.
        iconBitmap = BitmapUtils.toBitmap(icon).copy(Bitmap.Config.ARGB_8888, true);

        Bitmap bBack = BitmapUtils.toBitmap(back).copy(Bitmap.Config.ARGB_8888, true);
        // The scaled back becomes the canvas target, so everything drawn later lands on top of it.
        composite = Bitmap.createScaledBitmap(bBack, size, size, true);

        // Upon and mask are optional; each goes through the same toBitmap, copy and scale steps
        // only when the caller passed a drawable.
        boolean useUpon = upon != null;
        Bitmap bUpon = null;
        if (useUpon) {
            bUpon = BitmapUtils.toBitmap(upon);
        }
        if (useUpon) {
            bUpon = bUpon.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (useUpon) {
            bUpon = Bitmap.createScaledBitmap(bUpon, size, size, true);
        }

        boolean useMask = mask != null;
        Bitmap bMask = null;
        if (useMask) {
            bMask = BitmapUtils.toBitmap(mask);
        }
        if (useMask) {
            bMask = bMask.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (useMask) {
            bMask = Bitmap.createScaledBitmap(bMask, size, size, true);
        }

        // Dividing by 1.0 keeps the size unchanged, so the icon is simply size times scale; with
        // size 108 px and scale 0.8 this gives 86 px.
        int newIconWidth = (int) ((size * scale)
                / 1.0); // new icon width should be 1.0 times the icon back
        int newIconHeight = (int) ((size * scale)
                / 1.0); // new icon height should be 1.0 times the icon back
        // Centres the shrunken icon on the back: with size 108 and icon width 86, left is 54 - 43
        // = 11 px, and top is taken from the width as well.
        int left = size / 2 - newIconWidth / 2; // center the new scaled
        // icon
        int top = size / 2 - newIconWidth / 2; // center the new scaled
        // icon

        Canvas canvas = new Canvas(composite);

        // create a scaled icon
        Bitmap scaled = Bitmap.createScaledBitmap(iconBitmap, newIconWidth, newIconHeight, true);

        // mask the icon if requested
        if (useMask) {
            // DST_OUT erases the destination wherever the mask source is opaque, so opaque mask
            // pixels cut holes in the icon.
            Paint maskedImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskedImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            // A separate scratch bitmap built from R.drawable.empty keeps the mask from cutting
            // into the back already drawn on composite.
            Bitmap mutableMask = BitmapUtils.toBitmap(context.getResources().getDrawable(R.drawable.empty))
                    .copy(Bitmap.Config.ARGB_8888, true);
            mutableMask = Bitmap.createScaledBitmap(mutableMask, size, size, true);

            Canvas mutableMaskCanvas = new Canvas(mutableMask);
            // The icon must be drawn before the mask, because DST_OUT only removes pixels that are
            // already present.
            mutableMaskCanvas.drawBitmap(scaled, left, top, null);
            mutableMaskCanvas.drawBitmap(bMask, 0, 0, maskedImagePaint);
            maskedImagePaint.setXfermode(null);

            // Only the masked icon layer is copied onto the back, so the back stays whole where
            // the mask cut.
            canvas.drawBitmap(mutableMask, 0, 0, null);
        } else {
            // draw a scaled bitmap with an offset
            canvas.drawBitmap(scaled, left, top, null);
        }

        // The upon overlay is drawn last so it sits above both the back and the icon.
        if (useUpon) {
            canvas.drawBitmap(bUpon, 0, 0, null);
        }

        BitmapDrawable result = new BitmapDrawable(context.getResources(), composite);

        return result;
    }

    /**
     * Get an icon from the drawable resources. If no icon found then return
     * null.
     */
    public static Drawable getDrawableByName(String pkgName, String name, Resources myResources) {
        // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
        // NotFoundException, which leaves drawable null.
        int id;
        Drawable drawable = null;
        try {
            id = myResources.getIdentifier(name, "drawable", pkgName);
            drawable = myResources.getDrawable(id);
        } catch (Resources.NotFoundException e) {
        }

        return drawable;
    }

    /**
     * Get a list of installed Icon Packs.
     */
    public static ArrayList listIconPacks(Context context) {
        // Passing a null default package name skips adding the default entry, so the list holds
        // only detected packs.
        return listIconPacksWithDefault(context, null, null, 0);
    }

    /**
     * Get a list of installed Icon Packs. Additional parameter defines the
     * package name, name and icon of the default icon pack to load.
     */
    public static ArrayList listIconPacksWithDefault(Context context, String defaultPackageName,
                                                     String defaultName, int defaultIconResourceId) {
        ArrayList iconPacks = new ArrayList();

        // Add the 'Default' option to list of iconpacklist.
        if (defaultPackageName != null) {
            // The default entry always comes first, ahead of any detected packs, and is added
            // without checking its package.
            IconPackInfo item = new IconPackInfo();
            item.name = defaultName;
            item.packageName = defaultPackageName;
            item.icon = context.getResources().getDrawable(defaultIconResourceId);
            iconPacks.add(item);
        }

        // Get a list of any packages that declare the launcher theme category.
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setAction(Intent.ACTION_MAIN);
        // Only activities that declare this launcher theme category are candidates for an icon
        // pack.
        i.addCategory("com.anddoes.launcher.THEME");
        List list = packageManager.queryIntentActivities(i, PackageManager.GET_INTENT_FILTERS);
        // A package is kept only if it has an appfilter, as an asset or an xml resource, a
        // non-empty label, and a config_iconpack boolean resource set to true.
        for (int n = 0; n < list.size(); n++) {
            // Get name and look up the package to see if it is a valid Icon
            // Pack.
            String resolveInfoPackageName = ((ResolveInfo) list.get(n)).activityInfo.applicationInfo.packageName;
            Drawable icon = context.getResources().getDrawable(R.drawable.ic_launcher);
            String name = "";
            boolean valid = false;
            try {
                Resources resources = packageManager.getResourcesForApplication(resolveInfoPackageName);

                try {
                    // The stream is opened only to test that the asset exists and is closed at
                    // once.
                    InputStream inputStream = resources.getAssets().open("appfilter.xml");
                    inputStream.close();
                    // appFilter found, this is a possible candidate
                } catch (IOException e) {
                    // Turn on fallback mode.
                    int identifier = resources.getIdentifier("appfilter", "xml", resolveInfoPackageName);
                    // With neither the asset nor the xml resource the package is skipped before
                    // its label or icon is loaded.
                    if (identifier == 0) // identifier of appfilter
                        continue;
                }

                name = ((ResolveInfo) list.get(n)).loadLabel(packageManager).toString();
                // If config_iconpack is missing, getIdentifier yields 0 and getBoolean throws; the
                // generic catch swallows it and valid stays false, so the package is dropped.
                valid = resources.getBoolean(resources.getIdentifier("config_iconpack", "bool",
                        resolveInfoPackageName));
                icon = ((ResolveInfo) list.get(n)).loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be resolved is skipped outright.
                continue;
            } catch (Exception e) {
            }

            // If this is a compatible package, add it to our list.
            if (!name.equals("") && valid) {
                // If loadIcon threw after valid was set, the pack is still listed with the app's
                // own launcher icon as a fallback.
                IconPackInfo item = new IconPackInfo();
                item.name = name;
                item.packageName = resolveInfoPackageName;
                item.icon = icon;
                iconPacks.add(item);
            }
        }

        return iconPacks;
    }

    /**
     * Display the icon picker for the calling fragment.
     */
    public static void pickIcon(Activity activity, Fragment fragment) {
        FragmentIconListener listener = new FragmentIconListener(activity, fragment);
        showIconPicker(activity, listener);
    }

    /**
     * Display the icon picker.
     */
    public static void showIconPicker(Activity activity, IconSelectionListener listener) {
        // Icon packs are listed without a default entry before the dialog is built.
        ArrayList packages = listIconPacks(activity.getBaseContext());
        showIconPickerDialog(activity, listener, packages);
    }

    /**
     * Display the icon picker for the given icon packs.
     */
    public static void showIconPickerDialog(Activity activity, IconSelectionListener listener,
                                            ArrayList availableIconPacks) {
        // Set up the adapter of all the icons.
        IconPackAdapter iconPackAdapter = new IconPackAdapter(activity, availableIconPacks);

        // Build and show dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The base context is used for string lookups, while the dialog itself is built on the
        // activity.
        final Context context = activity.getBaseContext();

        builder.setTitle(context.getString(R.string.iconpack));
        // The empty handler leaves the dialog to close by its default button behaviour, without
        // any selection reaching the listener.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The click listener gets the same list the adapter shows, so a clicked row index maps to
        // the matching IconPackInfo.
        builder.setAdapter(iconPackAdapter, new IconClickListener(listener, availableIconPacks));
        builder.show();
    }

    /**
     * Load the app filter from this package so we know the icons that come with
     * this pack.
     */
    public void loadAppFilter(String packageName, boolean overwriteExisting) {
        // For a package that is not installed nothing happens: fields and lists keep their
        // previous values.
        if (MiscUtils.isPackageInstalled(packageName, context)) {
            this.packageName = packageName;
            packageManager = context.getPackageManager();
            try {

                // These resources are kept in the field so that drawable names read from the
                // filter can be resolved later against the pack.
                resources = packageManager.getResourcesForApplication(packageName);
                DocumentBuilder documentbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document document;
                try {
                    // The appfilter.xml asset is preferred and parsed as a DOM; if opening it
                    // fails, the compiled xml resource named appfilter is read with a pull parser
                    // instead.
                    InputStream inputStream = resources.getAssets().open("appfilter.xml");
                    document = documentbuilder.parse(inputStream);
                } catch (IOException e) {
                    // Turn on fallback mode.
                    int identifier = resources.getIdentifier("appfilter", "xml", packageName);
                    // With neither source present the method returns with the lists unchanged.
                    if (identifier != 0) {
                        XmlResourceParser xmlResourceParser = resources.getXml(identifier);
                        try {
                            int eventType = xmlResourceParser.getEventType();
                            // Walks every event and acts only on start tags, advancing the parser
                            // on every branch so the loop always reaches END_DOCUMENT.
                            while (eventType != XmlResourceParser.END_DOCUMENT) {
                                if (eventType != XmlResourceParser.START_TAG) {
                                    eventType = xmlResourceParser.next();
                                    continue;
                                }

                                String currentTag = xmlResourceParser.getName();
                                if (currentTag.equals("iconback")) {
                                    iconBacks.add(xmlResourceParser.getAttributeValue(null, "img1"));
                                } else if (currentTag.equals("iconupon")) {
                                    iconUpons.add(xmlResourceParser.getAttributeValue(null, "img1"));
                                } else if (currentTag.equals("scale")) {
                                    scaleFactor = xmlResourceParser.getAttributeValue(null, "factor");
                                } else if (currentTag.equals("iconmask")) {
                                    iconMask = xmlResourceParser.getAttributeValue(null, "img1");
                                } else if (currentTag.equals("item")) {
                                    String component = xmlResourceParser.getAttributeValue(null, "component");
                                    // An item is added if its drawable name is not yet listed, or
                                    // always when overwriteExisting is true, which can leave
                                    // duplicate drawable names.
                                    if ((!drawableNames.contains(xmlResourceParser.getAttributeValue(null, "drawable")))
                                            || overwriteExisting) {
                                        componentNames.add(component);
                                        drawableNames.add(xmlResourceParser.getAttributeValue(null, "drawable"));
                                    }
                                }
                                eventType = xmlResourceParser.next();
                            }
                        } catch (XmlPullParserException e1) {
                            e1.printStackTrace();
                        } finally {
                            xmlResourceParser.close();
                        }
                    }
                    // The fallback path returns here so that the DOM code below never runs on a
                    // document that was not parsed.
                    return;
                }

                // Absent attributes read as empty strings in the DOM, so an item with no component
                // still adds an empty entry to keep both lists aligned.
                NodeList list = document.getElementsByTagName("item");
                for (int i = 0; i < list.getLength(); i++) {
                    Element element = (Element) list.item(i);
                    // The same duplicate rule as the fallback parser: drawable names already
                    // present are skipped unless overwriteExisting is set.
                    if ((!drawableNames.contains(element.getAttribute("drawable"))) || overwriteExisting) {
                        componentNames.add(element.getAttribute("component"));
                        drawableNames.add(element.getAttribute("drawable"));
                    }
                }

                // The DOM path takes up to three backs per tag from img1 to img3 and skips empty
                // ones, whereas the fallback parser reads only img1.
                list = document.getElementsByTagName("iconback");
                for (int i = 0; i < list.getLength(); i++) {
                    Element element = (Element) list.item(i);
                    String img1 = element.getAttribute("img1");
                    if (!img1.equals("")) {
                        iconBacks.add(img1);
                    }
                    String img2 = element.getAttribute("img2");
                    if (!img2.equals("")) {
                        iconBacks.add(img2);
                    }
                    String img3 = element.getAttribute("img3");
                    if (!img3.equals("")) {
                        iconBacks.add(img3);
                    }
                }

                // The img1 value is added even when it is empty.
                list = document.getElementsByTagName("iconupon");
                for (int i = 0; i < list.getLength(); i++) {
                    Element element = (Element) list.item(i);
                    iconUpons.add(element.getAttribute("img1"));
                }

                // Later tags overwrite earlier ones, so only the last scale factor and the last
                // icon mask are kept.
                list = document.getElementsByTagName("scale");
                for (int i = 0; i < list.getLength(); i++) {
                    Element element = (Element) list.item(i);
                    scaleFactor = element.getAttribute("factor");
                }

                list = document.getElementsByTagName("iconmask");
                for (int i = 0; i < list.getLength(); i++) {
                    Element element = (Element) list.item(i);
                    iconMask = element.getAttribute("img1");
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Each failure is only printed; any entries added before the failure stay in the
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

}
