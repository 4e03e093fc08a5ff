/*
 * Drives the renderer through surface creation, sizing and frame drawing with GL shadowed by
 * RecordingGLES20, then checks the uniforms and textures it set. Time is measured as the change in
 * the "time" uniform across two frames drawn 150 ms apart on Robolectric's clock.
 */
package com.ralvetor.waterfalls1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class, instrumentedPackages = "com.ralvetor.waterfalls1")
public class WaterfallRendererTest
{
	/** Starts a renderer as the GL thread does, with the app's preferences. */
	static WaterfallRenderer startRenderer()
	{
		final WaterfallRenderer renderer = new WaterfallRenderer(RuntimeEnvironment.getApplication());
		// The GL arguments are null because every GL call goes through the static, shadowed
		// GLES20.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		return renderer;
	}

	/** Draws two frames 150 ms apart and returns how far the renderer's time moved on. */
	static float timeStepOver150Milliseconds(WaterfallRenderer renderer)
	{
		renderer.onDrawFrame(null);
		final float start = RecordingGLES20.uniform("time").floatValue();
		// Advances Robolectric's clock by 150 ms, so the second frame sees that much elapsed time.
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		renderer.onDrawFrame(null);
		return RecordingGLES20.uniform("time").floatValue() - start;
	}

	@Test
	public void drawsThePictureThroughItsThreeTexturesAndMovesTheWater()
	{
		// With default preferences, 150 ms of clock moves the time uniform by 1.0.
		assertEquals(1.0f, timeStepOver150Milliseconds(startRenderer()), 1e-4f);
		// The width passed in, 1080, comes back as its reciprocal.
		assertEquals(1.0f / 1080, RecordingGLES20.uniform("resolution").floatValue(), 1e-9f);
		final Set<Integer> textures = new HashSet<>();
		for (String sampler : new String[] {"normalmap", "flowermask", "flower"})
		{
			textures.add(RecordingGLES20.textureFor(sampler));
		}
		// Three distinct names show that each sampler reads its own texture.
		assertEquals(3, textures.size());
		// A 0 would mean some sampler's unit had no texture bound.
		assertFalse(textures.contains(0));
	}

	@Test
	public void timeStartsAgainPast200()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("wall_settings", Context.MODE_PRIVATE)
				.edit().putString("timefactor", "200").commit();
		timeStepOver150Milliseconds(startRenderer());
		// After the two frames at timefactor 200, the time uniform reads 0.1.
		assertEquals(0.1f, RecordingGLES20.uniform("time").floatValue(), 1e-6f);
	}
}
