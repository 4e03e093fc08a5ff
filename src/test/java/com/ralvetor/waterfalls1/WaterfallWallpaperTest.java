/*
 * Checks that the manifest registers the wallpaper service behind the BIND_WALLPAPER permission,
 * and that the engine passes hiding and touch events to its renderer. The renderer's onPause and
 * onTouchEvent are shadowed so the test records those calls instead of running them. The engine is
 * created and destroyed by hand in the order the system would use.
 */
package com.ralvetor.waterfalls1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WaterfallWallpaperTest.ShadowWaterfallRenderer.class, instrumentedPackages = "com.ralvetor.waterfalls1")
public class WaterfallWallpaperTest
{
	/** Test shadow: records what the engine hands the renderer. */
	@Implements(WaterfallRenderer.class)
	public static class ShadowWaterfallRenderer
	{
		/**
		 * Set when the engine pauses the renderer on being hidden.
		 */
		boolean		paused;
		/**
		 * The last event received, kept so the test can compare identity.
		 */
		MotionEvent	touch;

		@Implementation
		protected void onPause()
		{
			paused = true;
		}

		@Implementation
		protected void onTouchEvent(MotionEvent event)
		{
			touch = event;
		}
	}

	/** What the wallpaper picker finds in the manifest. */
	static WallpaperInfo wallpaperInfo() throws Exception
	{
		// Restricting the intent to this package means only this app's wallpaper service can be
		// resolved.
		final Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage("com.ralvetor.waterfalls1");
		// GET_META_DATA is needed because WallpaperInfo reads the wallpaper XML named in the
		// service's meta-data and throws if it is absent.
		return new WallpaperInfo(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA));
	}

	@Test
	public void theEngineRunsTheRendererAndHandsItHidingAndTouches() throws Exception
	{
		assertEquals(WaterfallWallpaper.class.getName(), wallpaperInfo().getServiceName());
		assertEquals(Manifest.permission.BIND_WALLPAPER, wallpaperInfo().getServiceInfo().permission);
		final WaterfallWallpaper.WaterfallEngine engine =
				(WaterfallWallpaper.WaterfallEngine) Robolectric.setupService(WaterfallWallpaper.class).onCreateEngine();
		// onCreateEngine only constructs the engine; onCreate builds the view and renderer.
		engine.onCreate(engine.getSurfaceHolder());
		// The engine's renderer field is private, so the instance is read from the GLSurfaceView
		// the engine gave it to.
		final WaterfallRenderer renderer = ReflectionHelpers.getField(engine.glSurfaceView, "mRenderer");
		final MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
		engine.onVisibilityChanged(false);
		engine.onTouchEvent(touch);
		final ShadowWaterfallRenderer shadow = Shadow.extract(renderer);
		assertTrue(shadow.paused);
		// Checks identity, so the engine must pass the event on unchanged rather than a copy.
		assertSame(touch, shadow.touch);
		// Stops the GL thread that setRenderer started.
		engine.onDestroy();
	}
}
