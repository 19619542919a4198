/*
 * A transparent activity with no title bar that launches either an app or the home screen, as
 * chosen by its intent extras, and then finishes itself. It reads the extras, then picks an
 * enter/exit animation pair. For "app" it tries, in order: the most recent task for the package,
 * then an explicit main/launcher intent for the stored activity, then the package's default launch
 * intent. For "home" it resolves the default home package and launches it, falling back to the
 * generic home intent. Each start made while animate is true is followed by
 * overridePendingTransition.
 */
package com.fb.looprtaskswitcher.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.fb.looprtaskswitcher.R;

import java.util.List;

public class PreviewHelper extends Activity {

	// loop through recent tasks and return the most updated one for the
	// specified package
	private Intent getRecentIntent(String opackage, String oactivity) {
		// Tasks are scanned in the order getRecentTasks returns them, and the base intent of the
		// first task whose component package matches is returned. It returns null when none
		// matches. A SecurityException thrown here reaches the caller, which catches it.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recent_tasks = am.getRecentTasks(Integer.MAX_VALUE,
				0);
		final int count = recent_tasks.size();
		for (int i = 0; i < count; i++) {
			String rpackage = recent_tasks.get(i).baseIntent.getComponent()
					.getPackageName();
			if (opackage.equals(rpackage)) {
				return recent_tasks.get(i).baseIntent;
			}
		}
		return null;

	}

	@Override
	public void onCreate(Bundle icicle) {
		// The window feature must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		// A blank transparent view keeps anything from visibly flashing while the target is
		// launched.
		View v = new View(getBaseContext());
		v.setBackgroundColor(Color.TRANSPARENT);
		setContentView(v);
		final int sdk = Build.VERSION.SDK_INT;
		boolean animate = false;
		boolean preview = false;
		int anim_in = 0;
		int anim_out = 0;
		String actionval = null;
		String actionActivity = null;
		String action = null;
		try {
			// If the extra is absent, animation defaults to on and preview defaults to off.
			animate = this.getIntent().getBooleanExtra("animate", true);
			preview = this.getIntent().getBooleanExtra("preview", false);
			actionval = this.getIntent().getStringExtra("apackage");
			actionActivity = this.getIntent().getStringExtra("aactivity");
			// An animation name other than the three effects turns animation off and leaves both
			// animation ids at zero.
			String transAnim = this.getIntent().getStringExtra("animation");
			action = this.getIntent().getStringExtra("action");
			// previews always use the fade animation
			if (transAnim.equals(ToolsManager.EFFECT_FADE) || preview) {
				anim_in = R.anim.fade_in;
				anim_out = R.anim.fade_out;
			} else if (transAnim.equals(ToolsManager.EFFECT_SLIDE_UP)) {
				anim_in = R.anim.slide_up;
				anim_out = R.anim.slide_up_out;
			} else if (transAnim.equals(ToolsManager.EFFECT_ZOOMFADE)) {
				anim_in = R.anim.fade_zoom_in;
				anim_out = R.anim.fade_zoom;
			} else
				animate = false;
		} catch (NullPointerException e) {
			finish();
		}
		if (action.equals("app")) {
			Intent launchIntent = getPackageManager()
					.getLaunchIntentForPackage(actionval);
			if (launchIntent != null) {
				// FLAG_ACTIVITY_TASK_ON_HOME only exists from API 11, so it is added only there.
				if (sdk >= Build.VERSION_CODES.HONEYCOMB)
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			}
			try {
				Intent tI_experimental = getRecentIntent(actionval,
						actionActivity);
				if (tI_experimental != null) {
					// setFlags drops every flag copied from the recorded base intent and keeps
					// only FLAG_ACTIVITY_NEW_TASK.
					tI_experimental.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(tI_experimental);
					if (animate)
						overridePendingTransition(anim_in, anim_out);
					// Finishing and returning here skips the explicit-activity launch below.
					finish();
					return;
				}
			} catch (SecurityException e) {
				// On a SecurityException the package's default launch intent is started instead,
				// except for the package installer, and nothing more is launched.
				if (!actionval.equals("com.android.packageinstaller")) {
					startActivity(launchIntent);
					if (animate)
						overridePendingTransition(anim_in, anim_out);
					finish();
					return;
				}
			}
			// When the target is this app itself, its own launch intent replaces the explicit
			// component intent.
			boolean itsMe = this.getPackageName().equals(actionval);
			// launch the stored activity directly; fall back to the default
			// launch intent if that fails
			Intent experimental = new Intent();
			// For example, apackage "com.example.mail" with aactivity "com.example.mail.Inbox"
			// targets exactly that component.
			experimental.setClassName(actionval, actionActivity);
			experimental.setAction(Intent.ACTION_MAIN);
			experimental.addCategory(Intent.CATEGORY_LAUNCHER);
			experimental.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (sdk >= Build.VERSION_CODES.HONEYCOMB)
				experimental.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			if (itsMe)
				experimental = launchIntent;
			try {
				startActivity(experimental);
				if (animate)
					overridePendingTransition(anim_in, anim_out);
			} catch (SecurityException e) {
				// The package installer is left out of the fallback, so nothing is launched for
				// it.
				if (!actionval.equals("com.android.packageinstaller")) {
					startActivity(launchIntent);
					if (animate)
						overridePendingTransition(anim_in, anim_out);
				}
			}
		} else if (action.equals("home")) {
			Intent i = new Intent(Intent.ACTION_MAIN).addCategory(
					Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With MATCH_DEFAULT_ONLY, resolving the generic home intent yields the package of the
			// default home app.
			ResolveInfo resolveInfo = getPackageManager().resolveActivity(i,
					PackageManager.MATCH_DEFAULT_ONLY);
			String currentHomePackage = resolveInfo.activityInfo.packageName;
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					currentHomePackage);
			if (intent != null)
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
			intentToResolve.addCategory(Intent.CATEGORY_HOME);
			intentToResolve.setPackage(currentHomePackage);
			intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
			// This checks whether the home package also has an activity in both the HOME and
			// LAUNCHER categories.
			ResolveInfo ri = getPackageManager().resolveActivity(
					intentToResolve, 0);
			if (ri != null) {
				// the home package has a launcher activity
				if (intent == null)
					intent = i;
				try {
					startActivity(intent);
					if (animate)
						overridePendingTransition(anim_in, anim_out);
				} catch (Exception e) {
					try {
						startActivity(i);
						if (animate)
							overridePendingTransition(anim_in, anim_out);
					} catch (Exception e2) {
						// Appending "" turns a null exception message into the string "null", so
						// Log.e always receives a message.
						Log.e("HomeLaunchException", e2.getMessage() + "");
					}
				}
			} else {
				// fall back to the generic home intent
				startActivity((new Intent(Intent.ACTION_MAIN))
						.addCategory(Intent.CATEGORY_HOME).addFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK));

			}
		}
		// Every path that reaches this point ends the helper activity.
		finish();
	}
}
