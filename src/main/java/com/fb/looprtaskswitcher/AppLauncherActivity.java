/*
 * Short-lived activity that acts on one item passed in the "mitem" extra, using the "maction"
 * code, then finishes. onCreate reads both extras and checks the keyguard. It then calls
 * performAction either at once or after a 100 ms delay through keyguardRetry. performAction sends
 * the item to one of four paths: resume or restart the app's task, launch it with fallbacks, go to
 * the home screen, or open the system app-details page. Most launches go through
 * launchWithAnimation so they share the pop transition.
 */
package com.fb.looprtaskswitcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.fb.looprtaskswitcher.utils.LauncherUtils;
import com.fb.looprtaskswitcher.classes.LooprItemInfo;
import com.fb.androidhelper.preferences.AppPreferences;

import java.util.List;

public class AppLauncherActivity extends Activity {

    public static int ACTION_APP_DETAILS = 444;
    public static int ACTION_LAUNCH_APP = 555;
    private LooprItemInfo item;
    private AppPreferences prefs;
    private int action;


	/**
	 * Returns the base intent of the first recent task whose base component is in packageName, or
	 * null if there is none. className is not compared. Integer.MAX_VALUE asks for every recent
	 * task the system will report.
	 */
	private Intent findRecentTaskIntent(String packageName, String className) {
    	Intent rintent=null;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(Integer.MAX_VALUE, 0);
    	for(int i=0,size=recentTasks.size();i<size;i++){
			String taskPackage = recentTasks.get(i).baseIntent.getComponent().getPackageName();
		    if(packageName.equals(taskPackage)){
			   rintent=recentTasks.get(i).baseIntent;
			   break;
		    }
		}
		return rintent;
    }
	
	/**
	 * Default items go to launchAppTask when action is ACTION_LAUNCH_APP. Any other non-details
	 * action, including the -1 default from onCreate, goes to launchAppSafely. ACTION_APP_DETAILS
	 * skips the launch branch, so it reaches openAppDetails for any item type not caught by the
	 * home-button check.
	 */
	final void performAction(){
        if(item==null){
        	finish();
        }else if(item.type==LooprItemInfo.TYPE_DEFAULT && action!=ACTION_APP_DETAILS){
        	if(action==ACTION_LAUNCH_APP){
         	   launchAppTask();
         	   finish();
       	   }else{
         	   launchAppSafely();
         	   finish();
       	   }
        // button type 2 sends the user to the home screen
        }else if(item.type==LooprItemInfo.launcherType && item.buttonType==2){
        	goToHome();
        	finish();
        }else if(action==ACTION_APP_DETAILS){
     	   openAppDetails();
     	   finish();
        }
	}
	
	/**
	 * Posted once by onCreate with a 100 ms delay; it does not re-check the lock state before
	 * acting.
	 */
	Runnable keyguardRetry = new Runnable(){
		@Override
		public void run() {
			performAction();
		}
	};
	
	private void launchWithAnimation(Intent intent){
		startActivity(intent);
		overridePendingTransition(R.anim.pop_in,R.anim.pop_out);
	}
	
	@SuppressLint("InlinedApi")
	private void goToHome(){
		Intent homeIntent=new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = this.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = res.activityInfo.applicationInfo.packageName;
        String className = res.activityInfo.name;
    	Intent homeLauncherIntent=new Intent(Intent.ACTION_MAIN);
        homeLauncherIntent.addCategory(Intent.CATEGORY_HOME);
        homeLauncherIntent.setPackage(packageName);
        homeLauncherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo homeLauncher=this.getPackageManager().resolveActivity(homeLauncherIntent, 0);
        if(homeLauncher!=null){
        	try {
            	Intent launcherIntent=new Intent(Intent.ACTION_MAIN);
            	launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            	launcherIntent.setComponent(new ComponentName(packageName,className));
            	launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            	launchWithAnimation(launcherIntent);
        	}catch (Exception e) {
				try {
					launchWithAnimation(homeIntent);
				} catch (Exception e2) {}
			}
        }else{
        	launchWithAnimation(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        }
    }
	
	@SuppressLint("InlinedApi")
	private void launchAppTask(){
		try {
	       Intent intent=new Intent();
		   // setFlags replaces all flags, so it must come before the addFlags calls below or it
		   // would wipe them.
		   intent.setFlags(8192);
		   intent.setAction(Intent.ACTION_MAIN);
		   intent.addCategory(Intent.CATEGORY_LAUNCHER);
		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   Intent backIntent = findRecentTaskIntent(item.packageName, item.className);
		   if(backIntent != null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		   }
		   intent.setComponent(new ComponentName(item.packageName,item.className));
		   this.startActivity(intent);     
		} catch (Exception e) {
			Intent launchIntent=this.getPackageManager().getLaunchIntentForPackage(item.packageName);
			if(launchIntent!=null){
				launchIntent.addFlags(8192);
				launchWithAnimation(launchIntent);
			}
		}
	}
	
	@SuppressLint("InlinedApi")
	private void launchAppSafely(){
     	try {
     		if(item.packageName.equals(this.getPackageName())){
     			Intent mainIntent = new Intent(this.getBaseContext(),MainActivity.class);
     			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     			startActivity(mainIntent);
     		}else if(LauncherUtils.isInstalled(item.packageName, this.getBaseContext())){
     			Intent startIntent = new Intent(Intent.ACTION_MAIN);
     			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
     			startIntent.setComponent(new ComponentName(item.packageName,item.className));
     			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
     			launchWithAnimation(startIntent);
     		}
		} catch (Exception e) {
			if(!item.packageName.equals("com.android.packageinstaller")){
				Intent startIntent = this.getPackageManager().getLaunchIntentForPackage(item.packageName);
				if(startIntent!=null)
					launchWithAnimation(startIntent);
			}
		}
	}
	
    /**
     * On API 9 and above it uses the settings details action with a package URI, for example
     * "package:com.example.app". Older releases target the InstalledAppDetails component directly
     * with the package as an extra. The extra key is "pkg" on API 8 and
     * "com.android.settings.ApplicationPkgName" below that.
     */
    private void openAppDetails(){
     	  final String SCHEME = "package";
     	  final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
     	  final String APP_PKG_NAME_22 = "pkg";
     	  final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
     	  final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
     	  Intent appIntent=null;
     	  if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.GINGERBREAD){
     		   appIntent= new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
         	   appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         	   appIntent.addCategory(Intent.CATEGORY_DEFAULT);
         	   appIntent.setData(Uri.parse(SCHEME + ":" +item.packageName));
		  }else{
			   final String appPkgName = (Build.VERSION.SDK_INT ==Build.VERSION_CODES.FROYO ?APP_PKG_NAME_22 :APP_PKG_NAME_21);
			   appIntent= new Intent();
			   appIntent.setAction(Intent.ACTION_VIEW);
			   appIntent.setClassName(APP_DETAILS_PACKAGE_NAME,APP_DETAILS_CLASS_NAME);
			   appIntent.putExtra(appPkgName,item.packageName);
		  }
     	   launchWithAnimation(appIntent);
     }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the window to dismiss a non-secure keyguard; the delayed retry below gives it time
		// to act before launching.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
		prefs = new AppPreferences(this.getBaseContext());
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    	boolean overLockScreen = prefs.getBoolean(getString(R.string.key_overlockscreen));
    	item=(LooprItemInfo) getIntent().getParcelableExtra("mitem");
    	// -1 matches neither action constant, so a missing extra makes default items take the
    	// launchAppSafely path.
    	action=getIntent().getIntExtra("maction",-1);
    	boolean locked=false;
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
        	locked = km.inKeyguardRestrictedInputMode();
       }else{
    	   locked=km.isKeyguardLocked()&&(!km.isKeyguardSecure());
       }
    	if(overLockScreen && locked){
    		Handler h=new Handler();
    		h.postDelayed(keyguardRetry, 100);
    	}else{
    		performAction();
    	}
	}

}
