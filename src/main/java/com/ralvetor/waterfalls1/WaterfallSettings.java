/*
 * Settings screen that reads and writes the "wall_settings" preferences file.
 */
package com.ralvetor.waterfalls1;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class WaterfallSettings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The name must be set before preferences load.
		getPreferenceManager().setSharedPreferencesName("wall_settings");
		addPreferencesFromResource(R.xml.settings);
	}
}
