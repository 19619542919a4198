/*
 * Describes one installed Icon Pack and reads its app filter. load() takes the pack's Resources
 * and parses assets/appfilter.xml with a DOM parser; when that asset cannot be opened, it falls
 * back to the xml/appfilter resource through a pull parser. Both paths fill the same lists of
 * icons, backs and upons, and the mask and scale strings. The pack also parcels itself for
 * Intents, but only its name, package, icon, mask and scale, so the lists of a parcelled copy
 * start empty.
 */
package com.fb.androidhelper.iconpack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.fb.androidhelper.miscellaneous.MiscUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Information the app needs to list the Icon Packs that are installed on the phone.
 *
 */
public class IconPackInfo implements Parcelable {
    /**
     * name and icon label the pack's row in the choice dialog. packageName is what load() and the
     * icon grid use to reach the pack.
     */
    public String name;
    public String packageName;
    public Drawable icon;
    /**
     * Empty strings until a mask or scale tag is read.
     */
    public String iconMask = "";
    public String scaleFactor = "";
    /**
     * Image names from iconback and iconupon tags.
     */
    public ArrayList iconBacks;
    public ArrayList iconUpons;
    /**
     * IconInfo entries, at most one per drawable name.
     */
    public ArrayList items;
    /**
     * The pack's Resources, set by load(). loadAppFilterFromResources reads this field, so it runs
     * only after load() has set it.
     */
    private Resources resources;

    /**
     * packageName must be set before load(), which uses it to find the pack.
     */
    IconPackInfo() {
        iconBacks = new ArrayList();
        iconUpons = new ArrayList();
        items = new ArrayList();
    }

    /**
     * Reads in the exact order writeToParcel writes. The lists are not parcelled and start empty,
     * and resources stays null.
     */
    IconPackInfo(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        Bitmap bitmap = in.readParcelable(getClass().getClassLoader());
        icon = new BitmapDrawable(bitmap);
        iconBacks = new ArrayList();
        iconUpons = new ArrayList();
        items = new ArrayList();

        iconMask = in.readString();
        scaleFactor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get the index of an Icon Pack in the index based on the package name.
     */
    public static int indexOfPackage(String packageName, ArrayList iconPacks) {
        // Returns the first pack whose packageName equals the given name, or -1 when none does.
        int itemCount = iconPacks.size();
        for (int n = 0; n < itemCount; n++) {
            if (packageName.equals(((IconPackInfo) iconPacks.get(n)).packageName))

                return n;
        }
        return -1;
    }

    /**
     * Get the index of an icon in the index based on the icon's component name.
     */
    public static int indexOfDrawable(ArrayList icons, String componentName) {
        // Matches on the component, not the drawable: returns the first icon whose component
        // equals componentName, or -1.
        int itemCount = icons.size();
        for (int n = 0; n < itemCount; n++) {
            if (((IconInfo) icons.get(n)).component.equals(componentName))
                return n;
        }
        return -1;
    }

    private void loadAppFilterFromResources(String packageName) {
        // getIdentifier returns 0 when the pack has no xml/appfilter resource, and then nothing is
        // read.
        int identifier = resources.getIdentifier("appfilter", "xml", packageName);
        if (identifier != 0) {
            XmlResourceParser xmlResourceParser = resources.getXml(identifier);
            try {
                int eventType = xmlResourceParser.getEventType();
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    // Only start tags carry data. Every other event advances the parser here, and
                    // continue avoids a second advance at the loop's end.
                    if (eventType != XmlResourceParser.START_TAG) {
                        eventType = xmlResourceParser.next();
                        continue;
                    }

                    String currentTag = xmlResourceParser.getName();
                    if (currentTag.equals("iconback")) {
                        // This path reads only img1 of an iconback, while the asset path also
                        // takes img2 and img3.
                        iconBacks.add(xmlResourceParser.getAttributeValue(null, "img1"));
                    } else if (currentTag.equals("iconupon")) {
                        iconUpons.add(xmlResourceParser.getAttributeValue(null, "img1"));
                    } else if (currentTag.equals("scale")) {
                        scaleFactor = xmlResourceParser.getAttributeValue(null, "factor");
                    } else if (currentTag.equals("iconmask")) {
                        iconMask = xmlResourceParser.getAttributeValue(null, "img1");
                    } else if (currentTag.equals("item")) {
                        String component = xmlResourceParser.getAttributeValue(null, "component");
                        // The first item with a given drawable wins, and later items that reuse
                        // that drawable for another component are dropped. Unlike the asset path,
                        // items here are not sorted.
                        if (!IconInfo.containsDrawable(items, xmlResourceParser.getAttributeValue(null, "drawable"))) {
                            IconInfo icon = new IconInfo();
                            icon.component = component;
                            icon.drawable = xmlResourceParser.getAttributeValue(null,
                                    "drawable");
                            items.add(icon);
                        }
                    }
                    eventType = xmlResourceParser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                xmlResourceParser.close();
            }
        }
        return;
    }

    /**
     * Load the icon pack, scanning for a list of icons, backs, upons, a scale factor and a mask.
     */
    public void load(Context context) {
        // If the package is not installed, nothing loads and the lists stay as they were. Nothing
        // here clears the lists, so a second call appends the backs and upons again.
        if (MiscUtils.isPackageInstalled(packageName, context)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                resources = packageManager.getResourcesForApplication(packageName);

                // Load the appfilter.xml if it exists.
                DocumentBuilder documentbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document appfilterDocument;
                try {
                    // A missing asset and a read failure during parse both raise IOException and
                    // lead to the resource fallback. A malformed file instead raises SAXException,
                    // which is caught below without a fallback.
                    InputStream inputStream = resources.getAssets().open("appfilter.xml");
                    appfilterDocument = documentbuilder.parse(inputStream);
                } catch (IOException e) {
                    // Fall back to the appfilter XML resource.
                    loadAppFilterFromResources(packageName);
                    // The return also keeps the code below from using appfilterDocument, which is
                    // unassigned on this path.
                    return;
                }

                // Build a list of items in the icon pack.
                NodeList list = appfilterDocument.getElementsByTagName("item");
                for (int i = 0; i < list.getLength(); i++) {
                    Element element = (Element) list.item(i);
                    // Example: items with drawables phone, camera, phone keep only the first phone
                    // and end up as camera, phone after sorting.
                    if (!IconInfo.containsDrawable(items, element.getAttribute("drawable"))) {
                        IconInfo icon = new IconInfo();
                        icon.component = element.getAttribute("component");
                        icon.drawable = element.getAttribute("drawable");
                        items.add(icon);
                    }
                }
                // The icon grid shows the items in this order.
                Collections.sort(items, new IconInfoComparator(this));


                // Get the list of backs
                list = appfilterDocument.getElementsByTagName("iconback");
                for (int i = 0; i < list.getLength(); i++) {
                    Element element = (Element) list.item(i);
                    // getAttribute returns an empty string for a missing attribute, so only images
                    // that are present are kept. An iconback with img1 a and img3 c adds a and c.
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

                // Get the list of upons.
                list = appfilterDocument.getElementsByTagName("iconupon");
                for (int i = 0; i < list.getLength(); i++) {
                    Element element = (Element) list.item(i);
                    // Each upon's img1 is added as is, even when it is empty.
                    iconUpons.add(element.getAttribute("img1"));
                }

                // Get the scale back factor
                list = appfilterDocument.getElementsByTagName("scale");
                for (int i = 0; i < list.getLength(); i++) {
                    Element element = (Element) list.item(i);
                    // With several scale tags, the last one's factor wins. The same holds for
                    // iconmask below.
                    scaleFactor = element.getAttribute("factor");
                }

                // Get the mask
                list = appfilterDocument.getElementsByTagName("iconmask");
                for (int i = 0; i < list.getLength(); i++) {
                    Element element = (Element) list.item(i);
                    iconMask = element.getAttribute("img1");
                }

            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            } catch (SAXException e1) {
                e1.printStackTrace();
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Bundle up the details of the Icon Pack so they can be passed in an Intent.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(packageName);
        // The icon goes as a Bitmap, which the Parcel constructor rebuilds as a BitmapDrawable.
        // The field order here must match that constructor.
        out.writeParcelable(MiscUtils.drawableToBitmap(icon), flags);
        out.writeString(iconMask);
        out.writeString(scaleFactor);
    }

    public static final Parcelable.Creator CREATOR = new IconPackInfoCreator();
}
