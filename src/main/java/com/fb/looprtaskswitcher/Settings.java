package com.fb.looprtaskswitcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Suppresses warnings for the deprecated PreferenceActivity methods addPreferencesFromResource and
 * findPreference used below.
 */
@SuppressWarnings("deprecation")
public class Settings extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	private SharedPreferences prefs;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_settings);
		addPreferencesFromResource(R.xml.settings_preferences);
      getSherlock().getActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlock().getActionBar().setTitle(getString(R.string.action_settings));
      getSherlock().getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_nobg));
		mContext = getBaseContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
      
      Preference setIntro = findPreference(getString(R.string.key_settings_intro));
		setIntro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				startActivity(new Intent(mContext, Tour.class));
				return false;
			}
		});
		
		Preference setLicences = findPreference(getString(R.string.key_settings_licences));
		setLicences.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				showLicences();
				return false;
			}
		});
		
		Preference setRate = findPreference(getString(R.string.key_settings_rate));
		setRate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				
				final String appPackageName = mContext.getPackageName();
		      Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName));
		      // NO_HISTORY keeps the store activity out of the back stack, and
		      // CLEAR_WHEN_TASK_RESET clears it when the task is reset.
		      mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		      startActivity(mIntent);
				return false;
			}
		});
		
		Preference setMore = findPreference(getString(R.string.key_settings_morapps));
		setMore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				
		      Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=exampledevapps&c=apps"));
		      mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		      startActivity(mIntent);
				return false;
			}
		});
	}
	
	/**
	 * Shows the static licences layout in a dialog whose only button, OK, just dismisses it.
	 */
	private void showLicences(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		builder.setView(inflater.inflate(R.layout.dialog_licenses, null))
				.setTitle(getString(R.string.pref_licences))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()){
			
			// The up button closes the screen; other items go to the superclass.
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
	 * Left empty, so preference changes on this screen trigger nothing here.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {}
	
}
