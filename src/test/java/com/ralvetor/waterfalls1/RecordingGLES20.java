/*
 * Robolectric shadow of GLES20 that records uniform values and texture bindings in static maps so
 * tests can read back what the renderer set. A uniform's location is the index of its name in the
 * order names were first requested, whatever the program. Texture bindings are stored under the
 * active unit at bind time.
 */
package com.ralvetor.waterfalls1;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

/** Test shadow: records the uniforms and bound textures that the renderer hands GL. */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20
{
	private static final List<String>			uniforms		= new ArrayList<>();
	/**
	 * Keyed by location; holds a Float or an Integer depending on which glUniform call set it.
	 */
	private static final Map<Integer, Number>	values			= new HashMap<>();
	private static final Map<Integer, Integer>	boundTextures	= new HashMap<>();
	private static int							activeTexture;

	static Number uniform(String name)
	{
		// Returns null for a name the renderer never asked a location for, since indexOf gives -1.
		return values.get(uniforms.indexOf(name));
	}

	static int textureFor(String sampler)
	{
		// A sampler uniform holds a unit number, e.g. 1, so GL_TEXTURE0 + 1 is the key
		// glBindTexture recorded under while unit 1 was active.
		return boundTextures.get(GLES20.GL_TEXTURE0 + uniform(sampler).intValue());
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name)
	{
		if (!uniforms.contains(name))
		{
			uniforms.add(name);
		}
		return uniforms.indexOf(name);
	}

	@Implementation
	protected static void glUniform1f(int location, float x)
	{
		values.put(location, x);
	}

	@Implementation
	protected static void glUniform1i(int location, int x)
	{
		values.put(location, x);
	}

	@Implementation
	protected static void glActiveTexture(int texture)
	{
		activeTexture = texture;
	}

	@Implementation
	protected static void glBindTexture(int target, int texture)
	{
		// The target is ignored; a later bind on the same unit overwrites the earlier one.
		boundTextures.put(activeTexture, texture);
	}

	@Resetter
	public static void reset()
	{
		uniforms.clear();
		values.clear();
		boundTextures.clear();
		activeTexture = GLES20.GL_TEXTURE0;
	}
}
