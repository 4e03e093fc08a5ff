/*
 * Checks that the manifest names WaterfallSettings as the wallpaper's settings activity, and that
 * changing the speed there takes effect in a renderer that is already running. At the default
 * speed 150 ms moves time by 1.0; after the third speed entry is chosen, the same 150 ms moves it
 * by 2.0.
 */
package com.ralvetor.waterfalls1;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class, instrumentedPackages = "com.ralvetor.waterfalls1")
public class WaterfallSettingsTest
{
	@Test
	public void choosingTheFastSpeedDoublesHowFastTheRunningWaterMoves() throws Exception
	{
		assertEquals(WaterfallSettings.class.getName(), WaterfallWallpaperTest.wallpaperInfo().getSettingsActivity());
		final WaterfallRenderer renderer = WaterfallRendererTest.startRenderer();
		assertEquals(1.0f, WaterfallRendererTest.timeStepOver150Milliseconds(renderer), 1e-4f);
		final ListPreference speed = (ListPreference) Robolectric.buildActivity(WaterfallSettings.class)
				.setup().get().findPreference("timefactor");
		// Setting the value stores it in the preferences the renderer reads; the renderer is not
		// restarted.
		speed.setValue(speed.getEntryValues()[2].toString());
		assertEquals(2.0f, WaterfallRendererTest.timeStepOver150Milliseconds(renderer), 1e-4f);
	}
}
