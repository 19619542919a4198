/*
 * Built from main_preferences on top of the activity_settings layout. setScreen attaches one click
 * listener per entry, and onOptionsItemSelected handles two menu items itself and passes any other
 * to the superclass.
 */
package com.fb.looprtaskswitcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fb.looprtaskswitcher.tools.ToolsManager;

/**
 * The launcher screen. Its three entries open Preferences on the general, personalization and
 * trigger screens; the menu opens Settings and Store. Opening it starts the service.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends SherlockPreferenceActivity {

	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		addPreferencesFromResource(R.xml.main_preferences);
		getSherlock().getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_nobg));
		// The entry listeners and menu items build their Intents with this base context.
		mContext = getBaseContext();
		
		setScreen(R.string.key_main_general, R.xml.general_preferences, R.string.pref_general);
		setScreen(R.string.key_main_personalization, R.xml.personalization_preferences, R.string.pref_personalization);
		setScreen(R.string.key_main_trigger, R.xml.trigger_preferences, R.string.pref_triggers);
		
		// Runs on every onCreate, including each recreation such as after a rotation.
		ToolsManager.refreshService(mContext);
	}
	
	/**
	 * The entry of the given key opens Preferences with the screen's xml and title.
	 */
	private void setScreen(int key, final int xml, final int title){
		
		// key must name a preference in main_preferences, because the lookup result is used
		// without a null check.
		Preference screen = findPreference(getString(key));
		screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				Intent i = new Intent(mContext, Preferences.class);
				i.putExtra("xml", xml);
				// The title is resolved to text at click time, while the xml goes as a resource
				// id.
				i.putExtra("title", getString(title));
				startActivity(i);
				// Returning false leaves the click unhandled, so the framework's own handling of
				// the preference still runs afterwards.
				return false;
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the two known items count as handled here, and any other result comes from the
		// superclass.
		boolean handled = true;
		
		switch (item.getItemId()){
			
			case R.id.action_settings:
				startActivity(new Intent(mContext, Settings.class));
				break;
				
			case R.id.action_shop:
				startActivity(new Intent(mContext, Store.class));
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}
}
