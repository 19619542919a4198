/*
 * Shows one preference screen, picked by the launching intent's "xml" extra and titled by its
 * "title" extra, then wires up the screen that was loaded. setPreferences attaches click handlers
 * for each of the three known screens, and updateUI then disables premium-only entries when the
 * stored premium flag is false. onSharedPreferenceChanged handles each stored change: it starts or
 * stops MainService, or refreshes it through ToolsManager, sometimes only after a confirmation
 * dialog. The icon pack and color dialogs write their choice straight to the default shared
 * preferences and then refresh the service. A broadcast receiver, registered only between onResume
 * and onPause, removes the trigger edit overlay on configuration changes.
 */
package com.fb.looprtaskswitcher;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fb.looprtaskswitcher.tools.ToolsManager;
import com.fb.looprtaskswitcher.views.TriggerEditView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Preferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences prefs;
	private Context mContext;
	private ToolsManager tm;
	private TriggerEditView editTrig;
	/**
	 * Stays false until onCreate reads the stored flag; while it is false, updateUI disables the
	 * premium-only entries.
	 */
	private boolean premium = false;
	/**
	 * Holds the xml resource id from the intent, or -1 when the extra is missing; both
	 * setPreferences and updateUI switch on it.
	 */
	private int xmlResource;
	/**
	 * Each of these is set only when its own screen is loaded, so it stays null on the other
	 * screens.
	 */
	private Preference iconPackPick, quickBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		String xmlTitle 	= getIntent().getStringExtra("title");
		xmlResource 		= getIntent().getIntExtra("xml", -1);
		
		// With no screen given, the activity closes and returns before addPreferencesFromResource,
		// so no resource id of -1 is ever loaded.
		if(xmlResource == -1){
			finish();
			return;
		}
		     
      addPreferencesFromResource(xmlResource);
		getSherlock().getActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlock().getActionBar().setTitle(xmlTitle);
		getSherlock().getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_nobg));
      mContext = getBaseContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // From here on, changes made through this screen's widgets arrive at
      // onSharedPreferenceChanged.
      prefs.registerOnSharedPreferenceChangeListener(this);
      tm = new ToolsManager(mContext);
      
      // Read before setPreferences and updateUI because updateUI depends on it.
      premium = tm.getBool(getString(R.string.key_iabversion));
		
		setPreferences();
		updateUI();
	}
	
	/**
	 * Only the general and personalization screens have premium-only entries; the trigger screen
	 * is left as it is, and nothing changes when premium is true.
	 */
	private void updateUI(){

		if(!premium){
			switch(xmlResource){
				case R.xml.general_preferences:
					findPreference(getString(R.string.key_livepreview)).setEnabled(false);
					break;
				
				case R.xml.personalization_preferences:
					findPreference(getString(R.string.key_iconpack)).setEnabled(false);
					findPreference(getString(R.string.key_open_effect)).setEnabled(false);
					break;
			}
		}
	}
	
	/**
	 * One case per xml resource, so every key looked up here must exist in that screen's xml or
	 * findPreference returns null.
	 */
	protected void setPreferences(){
		
		switch(xmlResource){
			
			case R.xml.general_preferences:
	
				quickBack = findPreference(getString(R.string.key_quick_back));
				// Quick back is usable only while the back button is shown;
				// onSharedPreferenceChanged re-evaluates this when that key changes.
				quickBack.setEnabled(tm.getBool(getString(R.string.key_show_back_button)));
				
				Preference arcConfig = findPreference(getString(R.string.key_arc_config));
				arcConfig.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference preference){
						startActivity(new Intent(mContext, ArcConfig.class));
						// Returning false lets the platform's default click handling continue
						// after the handler runs.
						return false;
					}
				});
				
				break;
				
			case R.xml.personalization_preferences:
				
				Preference colorPick = findPreference(getString(R.string.key_color));
				colorPick.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference preference){
						pickColor();
						return false;
					}
				});
				
				// The value "none" means no icon pack is chosen; pickIconPack stores the same
				// value for its first entry.
				String ipackage = prefs.getString(getString(R.string.key_iconpack_package), "none");
				String iconPackTitle = prefs.getString(getString(R.string.key_iconpack_title), "");
				
				iconPackPick = findPreference(getString(R.string.key_iconpack));
				iconPackPick.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference preference){
						pickIconPack();
						return false;
					}
				});
				
				iconPackPick.setSummary(ipackage.equals("none") ? getString(R.string.pref_iconpack_sum) : iconPackTitle);
				
				// Preference.setIcon exists only from API 11, hence the version check.
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					
					try{
						// A package that cannot be found throws NameNotFoundException, and the
						// catch clears the icon; the "none" check clears it as well.
						ApplicationInfo app = mContext.getPackageManager().getApplicationInfo(ipackage, 0);
						iconPackPick.setIcon(ipackage.equals("none") ? null : getPackageManager().getApplicationIcon(app));
					}catch (PackageManager.NameNotFoundException e){
						iconPackPick.setIcon(null);
					}
				}
				
				break;
				
			case R.xml.trigger_preferences:
				
				Preference editTrigger = findPreference(getString(R.string.key_trigger_edit));
				editTrigger.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference preference){
						editTrigger();
						return false;
					}
				});
				
				break;
		}
	}
	
	/**
	 * Builds a new overlay on each click and keeps it in editTrig so the configuration receiver
	 * can remove it; addToWindow runs before showView.
	 */
	public void editTrigger(){
		
		editTrig = new TriggerEditView(
			mContext, 
			(WindowManager)getSystemService(WINDOW_SERVICE));
		editTrig.addToWindow();
		editTrig.showView();
	}
	
	/**
	 * Lists apps that declare the theme category and passes only those that have an appfilter, as
	 * an asset or as an xml resource, and a config_iconpack bool set to true. The "None" entry
	 * sits at index 0, so the two lists stay aligned with the dialog's item positions.
	 */
	public void pickIconPack(){
		
		final ArrayList<String> ip_title = new ArrayList<String>(); 
		final ArrayList<String> ip_package = new ArrayList<String>();
		PackageManager pm = mContext.getPackageManager();
		Intent themeIntent = new Intent(Intent.ACTION_MAIN);
		themeIntent.setAction(Intent.ACTION_MAIN);
		themeIntent.addCategory("com.anddoes.launcher.THEME");
		List<ResolveInfo> listThemes = pm.queryIntentActivities(themeIntent, PackageManager.GET_INTENT_FILTERS);

		// Adding the "none" entry to both lists at the same time keeps each title at the same
		// index as its package.
		ip_title.add(getString(R.string.none));
		ip_package.add("none");
		
		for (int i = 0; i < listThemes.size(); i++){
			
			String title = "", packageName = listThemes.get(i).activityInfo.applicationInfo.packageName;
			boolean iconpack = false;
			
			try{
			
				Resources resourcesExternal = pm.getResourcesForApplication(packageName);
				
				// An icon pack needs an appfilter, either as an asset or as an xml resource
				try{
					AssetManager assets = resourcesExternal.getAssets();
					// Opening and closing the asset only checks that it exists; an IOException
					// falls back to the xml resource check, where an identifier of 0 means it is
					// missing and the package is skipped.
					assets.open("appfilter.xml").close();
				}catch (IOException e){
					
					if (resourcesExternal.getIdentifier("appfilter", "xml", packageName) == 0) 
						continue;
				}
				
				title = listThemes.get(i).loadLabel(pm).toString();
				
				// If the package has no config_iconpack resource, the id is 0 and iconpack stays
				// false, so the package is left out even when it has an appfilter.
				int id = resourcesExternal.getIdentifier("config_iconpack", "bool", packageName);
				
				if(id != 0)
					iconpack = resourcesExternal.getBoolean(id);
			}
			catch (PackageManager.NameNotFoundException e){
				continue;
			}
			catch (Exception e){
				// Any other failure is only printed; the package is still added only if a title
				// was loaded and iconpack ended up true.
				e.printStackTrace();
			}
			
			// Example: a package labelled "X" with an appfilter asset and config_iconpack true is
			// listed as "X"; the same package with config_iconpack false is not.
			if(!title.equals("") && iconpack){
				ip_title.add(title);
				ip_package.add(packageName);
			}
		}
		
   	AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	final String[] icons = ip_title.toArray(new String[] {});
   	
   	builder.setTitle(R.string.pref_iconpack)
	      .setItems(icons, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	          
	      	// which is the position in icons, built from ip_title, so the same index gives the
	      	// matching package.
	      	String packageName = ip_package.get(which);
				String title = ip_title.get(which);
	      
	      	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		      
		      editor.putString(getString(R.string.key_iconpack_package), packageName);
		      editor.putString(getString(R.string.key_iconpack_title), title);
		      // commit writes synchronously, so the new values are saved before refreshService
		      // runs.
		      editor.commit();
		      iconPackPick.setSummary(packageName.equals("none") ? getString(R.string.pref_iconpack_sum) : title);
		      
		      if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					
					try{
						ApplicationInfo app = mContext.getPackageManager().getApplicationInfo(packageName, 0);
						iconPackPick.setIcon(packageName.equals("none") ? null : getPackageManager().getApplicationIcon(app));
					}catch (PackageManager.NameNotFoundException e){
						iconPackPick.setIcon(null);
					}
				}
		      
		      ToolsManager.refreshService(mContext);
	      }
   	});
	   	
   	AlertDialog dialog = builder.create();
   	dialog.show();
	}
	
	/**
	 * Opens a color picker whose saturation/value and opacity bars feed into the picker's color.
	 * It starts from the stored color, or opaque white 0xFFFFFFFF if none is stored. OK saves the
	 * ARGB int and refreshes the service; Cancel saves nothing.
	 */
	public void pickColor(){
		
		LayoutInflater inflater = getLayoutInflater();
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      
      View colorView = inflater.inflate(R.layout.color_picker, null);
      final ColorPicker picker = ((ColorPicker) colorView.findViewById(R.id.picker));
      SVBar svBar = ((SVBar) colorView.findViewById(R.id.svbar));
      OpacityBar opacityBar = ((OpacityBar) colorView.findViewById(R.id.opacitybar));
      
      // The bars must be attached to the picker, or moving them would not change the picker's
      // color.
      picker.addSVBar(svBar);
      picker.addOpacityBar(opacityBar);
      picker.setColor(prefs.getInt(getString(R.string.key_color_value), 0xFFFFFFFF));
      
      builder.setView(colorView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {           
            public void onClick(DialogInterface dialog, int id) {
            	
            	int color = picker.getColor();
            	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		      
		      	editor.putInt(getString(R.string.key_color_value), color);
		      	editor.commit();
		      	ToolsManager.refreshService(mContext);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        }).setTitle(getString(R.string.pref_color));
      builder.create().show();
	}
   
   // Removes the trigger edit overlay when the configuration changes
   private BroadcastReceiver mDeviceReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent myIntent){
			 			
			// editTrig is null until editTrigger runs; any exception from removeView, including
			// that case, is ignored.
			if (myIntent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED))
				try{ editTrig.removeView(); }catch(Exception e){}
		}
	};
   
   @Override
	protected void onPause(){
		super.onPause();	
		// Pairs with the registration in onResume, so the receiver listens only while this screen
		// is in the foreground.
		unregisterReceiver(mDeviceReceiver);
	}
   
   @Override
	protected void onResume(){
		super.onResume();
		
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(mDeviceReceiver, filter);
	}
   
   @Override
	protected void onDestroy(){
		super.onDestroy();
		// Stops the listener registered in onCreate, so a closed screen no longer reacts to changes.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()){
			
			// The action bar's up button closes this screen; other items go to the superclass.
			case android.R.id.home:
				finish();
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
   }
   
	/**
	 * Dispatches on the changed key. The service key starts or stops MainService. Notification and
	 * halo changes may show a warning dialog first. The back button key also updates quick back's
	 * enabled state. All other keys only refresh the service.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
		try{
			if(key.equals(getString(R.string.key_service))){
				
				// The default is true, so a missing value starts the service.
				boolean service = prefs.getBoolean(key, true);
				
				if(service)
					mContext.startService(new Intent(mContext, MainService.class));
				else
					mContext.stopService(new Intent(mContext, MainService.class));
			}
			else if(key.equals(getString(R.string.key_notification))){

				final boolean notification = prefs.getBoolean(key, true);
				final String keys = key;
				final int apiLevel = android.os.Build.VERSION.SDK_INT;
				 
				// From API 18 (JELLY_BEAN_MR2), turning the notification off shows a dialog,
				// unless the activity is finishing. Both buttons re-check the box, which stores
				// true and calls this method again, this time without a dialog.
				if (!notification && apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !isFinishing()){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.pref_notification_warning)
							.setTitle(getString(R.string.pref_notification_warning_title))
							.setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									
									((CheckBoxPreference) findPreference(keys)).setChecked(true);
									// Opens this app's details page in the system settings;
									// FLAG_ACTIVITY_NEW_TASK is set because the activity is
									// started from mContext rather than from this activity.
									Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.addCategory(Intent.CATEGORY_DEFAULT);
									i.setData(Uri.parse("package:" + mContext.getPackageName()));
									mContext.startActivity(i);
									Toast.makeText(mContext, getString(R.string.pref_notification_appinfo), Toast.LENGTH_SHORT).show();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((CheckBoxPreference) findPreference(keys)).setChecked(true);
								}
							});

					AlertDialog dialog = builder.create();
					dialog.show();
				}

				// Runs on every notification change, whether or not the dialog was shown.
				ToolsManager.stopService(mContext);
				ToolsManager.refreshService(mContext);
				
			}else if(key.equals(getString(R.string.key_halo_float)) || key.equals(getString(R.string.key_quick_halo))){

				final boolean halo = prefs.getBoolean(key, false);
				final String keys = key;

				// Turning halo on asks for confirmation: OK keeps it checked and refreshes, while
				// Cancel unchecks it, which stores false and comes back through the else branch to
				// refresh.
				if (halo && !isFinishing()){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.pref_halo_float_warning)
							.setTitle(getString(R.string.pref_halo_float))
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((CheckBoxPreference) findPreference(keys)).setChecked(true);
									ToolsManager.refreshService(mContext);
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((CheckBoxPreference) findPreference(keys)).setChecked(false);
								}
							});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
				else{
					ToolsManager.refreshService(mContext);
				}

			}else if(key.equals(getString(R.string.key_show_back_button))){
				
				// Reads the value through ToolsManager, not through the prefs argument, to keep
				// quick back in step with the back button setting.
				quickBack.setEnabled(tm.getBool(getString(R.string.key_show_back_button)));
				ToolsManager.refreshService(mContext);
			}
			else
				ToolsManager.refreshService(mContext);
			
		}catch(NullPointerException e){}
	}
}
