/*
 * Writes a LooprItemInfo with every field set into a Parcel and reads it back, so a field the
 * parcel code skips, or reads in a different order than it writes, shows up as a mismatch.
 */
package com.fb.looprtaskswitcher.classes;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LooprItemInfoTest {

	@Test
	public void survivesAParcelRoundTripWithAllItsFields() {
		LooprItemInfo item = new LooprItemInfo();
		item.type = LooprItemInfo.TYPE_RESOURCE;
		item.title = "Mail";
		item.packageName = "com.example.mail";
		item.className = "com.example.mail.Inbox";
		// The int fields get distinct values (7, 3, 4, 9), so two of them swapped in the parcel
		// cannot pass.
		item.iconResId = 7;
		item.sortOrder = 3;
		item.buttonType = 4;
		item.priority = 9;
		item.iconPackSpec = "com.example.pack;mail";

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(item, 0);
		// The read must start at the beginning. Without the rewind it would start after the
		// written data.
		parcel.setDataPosition(0);
		// writeParcelable stores the class name first, and readParcelable uses this loader to find
		// LooprItemInfo's CREATOR from it.
		LooprItemInfo read = parcel.readParcelable(LooprItemInfo.class.getClassLoader());

		assertEquals(item.type, read.type);
		assertEquals(item.title, read.title);
		assertEquals(item.packageName, read.packageName);
		assertEquals(item.className, read.className);
		assertEquals(item.iconResId, read.iconResId);
		assertEquals(item.sortOrder, read.sortOrder);
		assertEquals(item.buttonType, read.buttonType);
		assertEquals(item.priority, read.priority);
		assertEquals(item.iconPackSpec, read.iconPackSpec);
	}
}
