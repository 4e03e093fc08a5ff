/*
 * Shared helpers for GL setup: fixed RGBA color arrays, a reader that turns a raw resource into
 * one string (used for shader sources), and builders that copy arrays into direct, native-order
 * buffers that GLES20 calls can read. The buffer builders rewind the result to position 0, so it
 * can go straight to a GL pointer or draw call.
 */
package com.ralvetor.waterfalls1;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtils
{
	public static float[] colorWhite = {
			1.0f, 1.0f, 1.0f, 1.0f
	};
	public static float[] colorRed = {
			1.0f, 0.0f, 0.0f, 1.0f
	};
	public static float[] colorDarkRed = {
			0.5f, 0.0f, 0.0f, 1.0f
	};
	public static float[] colorGreen = {
			0.0f, 1.0f, 0.0f, 0.0f
	};
	public static float[] colorDarkGreen = {
			0.0f, 0.5f, 0.0f, 0.0f
	};
	public static float[] colorBlue = {
			0.0f, 0.0f, 1.0f, 1.0f
	};
	public static float[] colorNavy = {
			0.0f, 0.0f, 0.2f, 1.0f
	};
	public static float[] colorCyan = {
			0.0f, 1.0f, 1.0f, 1.0f
	};
	public static float[] colorYellow = {
			1.0f, 1.0f, 0.0f, 1.0f
	};
	public static float[] colorMagenta = {
			1.0f, 0.0f, 1.0f, 1.0f
	};
	public static float[] colorPurple = {
			0.75f, 0.0f, 0.25f, 1.0f
	};
	public static float[] colorTeal = {
			0.0f, 0.5f, 0.5f, 1.0f
	};

	/**
	 * Reads the resource line by line and appends '\n' after each line, because readLine strips
	 * line terminators. A last line without a terminator still ends in '\n'.
	 */
	public static String readRawResource(final Context context, final int resourceId)
	{
		
		final InputStream inputStream = context.getResources().openRawResource(resourceId);
		final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

		String nextLine;
		final StringBuilder body = new StringBuilder();
		try
		{
			while ((nextLine = bufferedReader.readLine()) != null)
			{
				body.append(nextLine);
				body.append('\n');
			}
		}
		catch (IOException e)
		{
			// A read failure yields null instead of partial text, so callers must handle a null
			// result.
			return null;
		}

		return body.toString();
	}

	public static ByteBuffer createByteBuffer(byte[] data)
	{
		return ByteBuffer.allocateDirect(data.length * 4)
				.order(ByteOrder.nativeOrder())
				.put(data)
				.position(0);
	}

	/**
	 * Uses 4 bytes per float, so 12 floats take 48 bytes. Native byte order lets GL read the
	 * values as written, and rewinding after put makes readers start at the first element.
	 */
	public static FloatBuffer createFloatBuffer(float[] data)
	{
		return ByteBuffer.allocateDirect(data.length * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer()
				.put(data)
				.position(0);
	}
}
