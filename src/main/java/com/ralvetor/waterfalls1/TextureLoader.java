/*
 * Uploads bitmap resources as OpenGL ES 2.0 textures and keeps the GL name of the most recent
 * upload. The public methods differ only in wrap mode and both go through load. Calls need a
 * current GL context on the calling thread, as on the renderer's GL thread.
 */
package com.ralvetor.waterfalls1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureLoader
{
	/**
	 * Stays 0, which is GL's "no texture", until a load finishes; each load replaces it.
	 */
	private int	textureId	= 0;

	public int getTextureId()
	{
		return textureId;
	}

	public void loadTexture(final Context context, final int resourceId)
	{
		load(context, resourceId, GLES20.GL_CLAMP_TO_EDGE);
	}

	/**
	 * Edges here sample across the border instead of stretching edge pixels.
	 */
	public void loadNormalMap(final Context context, final int resourceId)
	{
		// The wave map scrolls, so it repeats
		load(context, resourceId, GLES20.GL_REPEAT);
	}

	private void load(final Context context, final int resourceId, final int wrap)
	{
		final int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the bitmap at its stored pixel size instead of scaling it for screen density.
		options.inScaled = false;
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		// Min filter is linear, so no mipmap levels are needed and only level 0 is uploaded.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// GL keeps its own copy after upload, so the bitmap's pixels can be freed.
		bitmap.recycle();
		textureId = textureHandle[0];
	}
}
