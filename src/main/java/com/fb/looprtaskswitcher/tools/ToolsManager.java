/*
 * Gathers helpers the app shares: turning dp sizes into pixels with the display density, reading
 * and writing the default shared preferences with fallbacks taken from integer, bool or string
 * resources named after the key, and asking the package manager about installed apps, labels,
 * versions and the current launcher. It also starts or stops MainService from a stored switch, and
 * turns image files and drawables into bitmaps. Some helpers run shell commands through a root
 * "su" process. Those static root helpers take an existing process and output stream so a caller
 * can reuse one shell, and passing null makes the call spawn its own.
 */
package com.fb.looprtaskswitcher.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.fb.looprtaskswitcher.MainService;
import com.fb.looprtaskswitcher.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Some usefull methods
 * 
 */
public class ToolsManager {
	/**
	 * Context behind every resource, system service, package manager and preference lookup; it is
	 * held for the life of the instance.
	 */
	private Context mContext;
	/**
	 * Caches integer resource values by name, unscaled, so getIdentifier runs once per name for
	 * each ToolsManager instance.
	 */
	HashMap<String, Integer> mDefaultsMap = new HashMap<String, Integer>();
	// intent to bar
	public static final int BAR_ACTION_APP = 1;
	public static final int BAR_ACTION_SHORTCUT = 2;
	public static final int BAR_ACTION_WIDGET = 4;
	public static final int BAR_ACTION_FOLDERS = 7;
	// open effects
	public static final String EFFECT_FADE = "fade";
	public static final String EFFECT_SLIDE_UP = "slideup";
	public static final String EFFECT_SLIDE_NONE = "none";
	public static final String EFFECT_ZOOMFADE = "fadingzoom";

	/**
	 * Default shared preferences read by the getters; the instance setters open their own editor
	 * on the same default preferences.
	 */
	private SharedPreferences prefs;

	public ToolsManager(Context mContext) {
		this.mContext = mContext;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * vibrate for 15 ms
	 */
	public void vibration() {
		Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 15 milliseconds.
		v.vibrate(15);
	}

	/**
	 * Calculate the dpi value of the variable
	 * @param pixel
	 * @return
	 */
	public int calculateDpi(int pixel) {
		return calculateDpi(pixel, mContext);
	}

	public static int calculateDpi(int pixel, Context c) {
		final float scale = c.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 7 dp at
		// density 1.5 gives 10.5 + 0.5 = 11.
		int val = (int) (pixel * scale + 0.5f);
		return val;
	}

	/**
	 * Calculate the height of the status bar
	 * 
	 * @return
	 */
	public int getStatusbarHeight() {
		// Estimates the height from a fixed 25 dp rather than reading it from the window, rounding
		// up: density 1.5 gives 37.5, returned as 38.
		return (int) Math.ceil(25 * mContext.getResources().getDisplayMetrics().density);
	}

	/**
	 * Return true if the app is founded
	 * 
	 * @param targetPackage
	 * @return
	 */
	public boolean isPackageExists(String targetPackage) {
		PackageManager packageManager = mContext.getPackageManager();
		boolean appFound = false;
		try {
			// The returned info is discarded; only whether the call throws matters, and a missing
			// package leaves appFound false.
			packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
			appFound = true;
		} catch (PackageManager.NameNotFoundException e) {
			// app not found
		}
		return appFound;
	}

	/**
	 * Return the screen orientation
	 */
	public int getScreenOrientation() {
		return getScreenOrientation(mContext);
	}

	public static int getScreenOrientation(Context mContext) {
		return mContext.getResources().getConfiguration().orientation;
	}

	/**
	 * log the heap usage, then run the garbage collector
	 * 
	 * @param clazz
	 */
	public static void logHeap(Class clazz) {
		// Divides byte counts by 1048576 (2^20) to report megabytes, formatted with exactly two
		// decimals.
		Double allocated = (double) Debug.getNativeHeapAllocatedSize() / 1048576.0;
		Double available = (double) Debug.getNativeHeapSize() / 1048576.0;
		Double free = (double) Debug.getNativeHeapFreeSize() / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		Log.d("DEBUG", "debug. =================================");
		Log.d("DEBUG", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in ["
				+ clazz.getName().replaceAll("com.myapp.android.", "") + // package name
				"]");
		Log.d("DEBUG", "debug.memory: allocated: " + df.format(Double.valueOf(Runtime.getRuntime().totalMemory() / 1048576.0)) + "MB of "
				+ df.format(Double.valueOf(Runtime.getRuntime().maxMemory() / 1048576.0)) + "MB (" + df.format(Double.valueOf(Runtime.getRuntime().freeMemory() / 1048576.0))
				+ "MB free)");

		// Requests garbage collection twice after logging; the VM may treat each call only as a
		// hint.
		System.gc();
		System.gc();
	}

	/**
	 * Return true if the network is available
	 * 
	 * @param mContext
	 */
	public static boolean isNetworkAvailable(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so the null check
		// must come before isConnected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * bool
	 * 
	 * @param key
	 * @param value
	 */
	public void setBool(String key, boolean value) {
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		prefEditor.putBoolean(key, value);
		// commit writes synchronously and blocks the calling thread until the value is stored.
		prefEditor.commit();
	}

	/**
	 * string
	 * 
	 * @param key
	 * @param value
	 */
	public void setString(String key, String value) {
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		prefEditor.putString(key, value);
		prefEditor.commit();
	}

	/**
	 * bool
	 * 
	 * @param key
	 * @param value
	 */
	public static void setBool(String key, boolean value, SharedPreferences mPrefs) {
		// Static variant that writes to preferences supplied by the caller, for code that has no
		// ToolsManager instance.
		SharedPreferences.Editor prefEditor = mPrefs.edit();
		prefEditor.putBoolean(key, value);
		prefEditor.commit();
	}

	/**
	 * int
	 * 
	 * @param key
	 * @param value
	 */
	public void setInt(String key, int value) {
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		prefEditor.putInt(key, value);
		prefEditor.commit();
	}

	/**
	 * getString
	 * 
	 * @param pref
	 */
	public String getString(String pref, String def) {
		return prefs.getString(pref, def);
	}

	/**
	 * getInt
	 * 
	 * @param pref
	 */
	public int getInt(String pref, int ddefault) {
		// Uses the caller's default directly: no resource lookup and no density scaling.
		int val = prefs.getInt(pref, ddefault);
		return val;
	}

	/**
	 * default int value
	 * 
	 * @param name
	 */
	public int defaultInt(String name) {
		// Resource default converted to pixels.
		return defaultInt(name, true);
	}

	public int defaultInt(String name, boolean dpi_def_true) {
		int val;
		// The cache holds the unscaled value, so each call scales it only when its own flag asks.
		if (mDefaultsMap.containsKey(name)) {
			val = mDefaultsMap.get(name);
		} else { // xml
			// Resolves the resource by name at run time; for an unknown name getIdentifier yields
			// 0 and getInteger throws, which this method does not catch.
			int resID = mContext.getResources().getIdentifier(name, "integer", mContext.getPackageName());
			val = mContext.getResources().getInteger(resID);
			mDefaultsMap.put(name, val);
		}
		// For example a resource value of 40 at density 2 becomes 40 * 2 + 0.5 = 80.5, truncated
		// to 80.
		if (dpi_def_true) val = calculateDpi(val);
		return val;
	}

	/**
	 * default boolean value
	 * 
	 * @param name
	 */
	public boolean defaultBool(String name) {
		// Unlike the int and string lookups, a missing bool resource is caught here and yields
		// false.
		boolean val = false;
		try {
			int resID = mContext.getResources().getIdentifier(name, "bool", mContext.getPackageName());
			val = mContext.getResources().getBoolean(resID);
		} catch (Resources.NotFoundException e) {

		}
		return val;
	}

	/**
	 * default string value
	 * 
	 * @param name
	 */
	public String defaultString(String name) {
		// No catch here, so an unknown name lets getString throw to the caller.
		int resID = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
		String val = mContext.getString(resID);
		return val;
	}

	/**
	 * getBool
	 * 
	 * @param pref
	 */
	public boolean getBool(String pref) {
		// The resource default is resolved on every call, even when a stored value exists.
		return prefs.getBoolean(pref, defaultBool(pref));
	}

	/**
	 * getString
	 * 
	 * @param pref
	 */
	public String getString(String pref) {
		return prefs.getString(pref, defaultString(pref));
	}

	/**
	 * getInt
	 * 
	 * @param pref
	 */
	public int getInt(String pref, boolean dpi) {
		// The default is fetched unscaled so that stored and default values are scaled once, by
		// the same flag; a stored 30 at density 2 with dpi true returns 60.
		int val = prefs.getInt(pref, defaultInt(pref, false));
		if (dpi) val = calculateDpi(val);
		return val;
	}

	/**
	 * Start the service if it is enabled
	 * 
	 * @param mContext
	 */
	public static void refreshService(Context mContext) {
		ToolsManager tm = new ToolsManager(mContext);
		// The switch's key comes from a string resource, and its default from a bool resource
		// named after that key's text.
		if (tm.getBool(mContext.getString(R.string.key_service))) {
			mContext.startService(new Intent(mContext, MainService.class));
		}
	}

	/**
	 * stop the service
	 */
	public static void stopService(Context mc) {
		Intent i = new Intent(mc, MainService.class);
		mc.stopService(i);
	}

	/**
	 * decode file (small size)
	 * 
	 * @param f
	 * @return
	 */
	public static Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Lower bound, in pixels, that both halved dimensions must still reach before the
			// sample size doubles again.
			final int IMAGE_MAX_SIZE = 70;
			int scale = 1;
			// Decode Size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First pass reads only the image dimensions into o, without allocating pixels.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Doubles scale while both halved sides stay at least 70; a 600x400 image goes to 2
			// (300, 200), then 4 (150, 100), and stops because 75x50 fails the height test, so it
			// decodes at about 150x100.
			while ((o.outWidth / scale / 2 >= IMAGE_MAX_SIZE) && (o.outHeight / scale / 2 >= IMAGE_MAX_SIZE))
				scale *= 2;

			// Decode Bitmap
			o = new BitmapFactory.Options();
			// Second pass decodes the pixels, subsampled by the power of two found above.
			o.inSampleSize = scale;
			in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, o);
			in.close();
		} catch (IOException e) {
		}
		// Null when opening or reading the file throws, or when the decoder cannot read the image.
		return b;
	}

	/**
	 * _data from uri
	 * 
	 * @param uri
	 * @param c
	 * @return
	 */
	public static String getPath(Uri uri, Object c) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// The caller must pass an Activity or the cast throws; managedQuery leaves the cursor to
		// that activity's lifecycle, so it is not closed here.
		Cursor cursor = ((Activity) c).managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read; an empty result gives null.
			return cursor.moveToFirst() ? cursor.getString(column_index) : null;
		} else
			return null;
	}

	/**
	 * Drawable to Bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable's own bitmap is returned directly, without drawing.
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Other drawables are rendered at their intrinsic size into a new ARGB_8888 bitmap; a
			// drawable with no intrinsic size reports -1, and createBitmap rejects that.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Bounds are set to fill the canvas so the drawable draws across the whole bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Return the resource name from id
	 * 
	 * @param id
	 * @return
	 */
	public String getResourceName(int id) {
		// Entry name only, without the package or type part.
		return mContext.getResources().getResourceEntryName(id);
	}

	public String getName(String myPackage, String myActivity) {
		PackageManager pm = mContext.getPackageManager();
		ActivityInfo aci = null;
		try {
			// Either exception leaves aci null, which makes the method return an empty string.
			aci = pm.getActivityInfo(new ComponentName(myPackage, myActivity), 0);
		} catch (PackageManager.NameNotFoundException e) {

		} catch (Exception e) {

		}
		try {
			if (aci != null) {
				// A failure while loading the label also falls through to the empty string.
				String result = aci.loadLabel(pm).toString();
				return result;
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * true if the given package is the current launcher
	 * 
	 * @param mpackage
	 * @return
	 */
	public boolean checkIsHome(String mpackage) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// MATCH_DEFAULT_ONLY limits the match to activities in the default category, and the
		// package of whatever activity answers the home intent is compared.
		ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		String currentHomePackage = resolveInfo.activityInfo.packageName;
		return mpackage.equals(currentHomePackage);
	}

	public String getVersion(String mpackage) {
		String version = "Unknown";
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mpackage, 0);
			// versionName is returned as stored; "Unknown" is returned only when the package is
			// not installed.
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * true if the soft keyboard is shown (needs root)
	 * 
	 * @param mProcess
	 * @param outputStream
	 */
	public static boolean inputState(Process mProcess, OutputStream outputStream) {
		boolean keyboardShown = false;
		try {
			if (mProcess == null) {
				// Spawns a root shell when none was given; commands are then written to its
				// standard input.
				mProcess = Runtime.getRuntime().exec("su"); // create continuous process
			}
			if (outputStream == null) {
				outputStream = mProcess.getOutputStream(); // sharable throw executes
			}
			BufferedReader keyboardIs = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
			DataOutputStream keyboardOs = new DataOutputStream(outputStream);
			// The echoed "exit" is a marker line: the read loop stops on it, so the dump is read
			// to the end without closing a shared shell.
			keyboardOs.writeBytes("dumpsys input_method\n");
			keyboardOs.writeBytes("echo exit\n");
			keyboardOs.flush();
			StringBuilder output = new StringBuilder();
			String str;
			while ((str = keyboardIs.readLine()) != null && !str.equals("exit"))
				output.append(str);
			// Lines are joined without separators before searching for the flag text.
			keyboardShown = output.toString().contains("mShowInputRequested=true");
		} catch (Exception e) {
		}
		return keyboardShown;
	}

	/**
	 * back key
	 * 
	 * @param mProcess
	 * @param outputStream
	 */
	public static void sendBackKey(Process mProcess, DataOutputStream outputStream) {
		try {
			if (mProcess == null) {
				mProcess = Runtime.getRuntime().exec("su"); // create continuous process
			}
			if (outputStream == null) {
				outputStream = new DataOutputStream(mProcess.getOutputStream()); // sharable throw executes
			}
			// Sends the key event given by code 4 through the shell's input tool; no exit follows,
			// so a shared shell stays open for later commands.
			String cmd = "input keyevent 4";
			outputStream.write((cmd + "\n").getBytes("ASCII"));
			outputStream.flush();
		} catch (Exception e) {

		}
	}

	/**
	 * disable the notifications of this app
	 * 
	 * @param context
	 */
	public static void hideNotification(Context context, Process mProcess, OutputStream outputStream) {
		try {
			if (mProcess == null) {
				mProcess = Runtime.getRuntime().exec("su"); // create continuous process
			}
			if (outputStream == null) {
				outputStream = mProcess.getOutputStream(); // sharable throw executes
			}
			DataOutputStream os = new DataOutputStream(outputStream);
			// Binder call to the notification service with this app's package name and uid; only
			// the final i32 argument, 0 here and 1 in showNotification, differs between the two
			// methods.
			String cmd = ("service call notification 6 s16 " + context.getPackageName() + " i32 " + context.getApplicationInfo().uid + " i32 0\n");
			os.writeBytes(cmd);
			// Writing exit ends the shell after the call, so a process passed in cannot take
			// further commands afterwards.
			os.writeBytes("exit\n");
			os.flush();
		} catch (Exception e) {
		}
	}

	/**
	 * enable the notifications of this app
	 * 
	 * @param context
	 */
	public static void showNotification(Context context, Process mProcess, OutputStream outputStream) {
		try {
			if (mProcess == null) {
				mProcess = Runtime.getRuntime().exec("su"); // create continuous process
			}
			if (outputStream == null) {
				outputStream = mProcess.getOutputStream(); // sharable throw executes
			}
			DataOutputStream os = new DataOutputStream(outputStream);
			// Same call as hideNotification with the final argument set to 1.
			String cmd = ("service call notification 6 s16 " + context.getPackageName() + " i32 " + context.getApplicationInfo().uid + " i32 1\n");
			os.writeBytes(cmd);
			os.writeBytes("exit\n");
			os.flush();
		} catch (Exception e) {
		}
	}

	/**
	 * close the application
	 * 
	 * @param packagename
	 */
	public void killApp(final String packagename) {
		// Runs on a new thread so starting su and sending the command do not block the caller;
		// failures are swallowed and no result is reported.
		new Thread(new Runnable() {
			public void run() {
				try {
					Process mProcess = Runtime.getRuntime().exec("su"); // create continuous process
					OutputStream outputStream = new DataOutputStream(mProcess.getOutputStream()); // sharable throw executes
					// Asks the activity manager to force-stop every process of the named package.
					String cmd = "am force-stop " + packagename;
					outputStream.write((cmd + "\n").getBytes("ASCII"));
					// "exit" ends this shell once the command has run.
					outputStream.write("exit\n".getBytes("ASCII"));
					outputStream.flush();
				} catch (Exception e) {

				}
			}
		}).start();
	}
}
