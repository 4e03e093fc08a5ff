/*
 * Live wallpaper service whose engine draws with OpenGL ES 2.0 through a GLSurfaceView aimed at
 * the wallpaper's own surface. The engine builds the view and renderer on create, resumes or
 * pauses the view as visibility changes, passes touches to the renderer, and stops the view's GL
 * thread on destroy.
 */
package com.ralvetor.waterfalls1;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class WaterfallWallpaper extends WallpaperService
{
	@Override
	public Engine onCreateEngine()
	{
		return new WaterfallEngine();
	}

	class WaterfallEngine extends Engine
	{
		WallpaperGLSurfaceView		glSurfaceView;
		private WaterfallRenderer	renderer;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			glSurfaceView = new WallpaperGLSurfaceView(WaterfallWallpaper.this);
			// Has to come before setRenderer, which starts the GL thread.
			glSurfaceView.setEGLContextClientVersion(2);
			renderer = new WaterfallRenderer(WaterfallWallpaper.this);
			glSurfaceView.setRenderer(renderer);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			super.onVisibilityChanged(visible);
			if (visible)
			{
				glSurfaceView.onResume();
			}
			else
			{
				glSurfaceView.onPause();
				renderer.onPause();
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event)
		{
			super.onTouchEvent(event);
			renderer.onTouchEvent(event);
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			glSurfaceView.onDestroy();
		}

		// A GLSurfaceView that draws on the wallpaper's surface
		class WallpaperGLSurfaceView extends GLSurfaceView
		{
			WallpaperGLSurfaceView(Context context)
			{
				super(context);
			}

			@Override
			public SurfaceHolder getHolder()
			{
				// The view is never attached to a window, so the GL thread renders into the
				// wallpaper engine's surface instead.
				return getSurfaceHolder();
			}

			public void onDestroy()
			{
				// Detaching is what stops the GL thread; it is called by hand because the view was
				// never attached.
				super.onDetachedFromWindow();
			}
		}
	}
}
