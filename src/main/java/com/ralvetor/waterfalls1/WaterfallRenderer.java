/*
 * Draws one full-screen textured quad whose fragment shader animates water from a time uniform,
 * with the speed taken from the "timefactor" shared preference. The constructor builds the quad's
 * vertex, texture-coordinate and index buffers and reads the stored speed. GLSurfaceView then
 * calls onSurfaceCreated, which sets GL state and the camera and loads the three textures. Next it
 * calls onSurfaceChanged, which builds the projection for the new size and runs setupScene to
 * compile, link and wire the program. Each onDrawFrame clears the screen and advances the time
 * before drawing. setupScene depends on the texture ids and viewWidth set by the two earlier
 * callbacks.
 */
package com.ralvetor.waterfalls1;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WaterfallRenderer implements SharedPreferences.OnSharedPreferenceChangeListener, GLSurfaceView.Renderer
{
	/**
	 * The quad's buffers are built once in the constructor and are only rewound afterwards, never
	 * refilled.
	 */
	private final FloatBuffer	vertexBuffer;
	private final FloatBuffer	texCoordBuffer;
	private final ByteBuffer	indexBuffer;
	private SharedPreferences	prefs;
	private Context				context;
	private int				currentProgram;
	private TextureLoader	normalMapLoader		= new TextureLoader();
	private TextureLoader	flowerMaskLoader	= new TextureLoader();
	private TextureLoader	flowerLoader		= new TextureLoader();
	private boolean			isReady	= false;
	private int				programId;
	private int				normalMapUniform;
	private int				normalMapTexture;
	private int				flowerMaskUniform;
	private int				flowerUniform;
	private int				flowerMaskTexture;
	private int				flowerTexture;
	/**
	 * These are column-major 4x4 matrices for android.opengl.Matrix; mvpMatrix also holds the
	 * intermediate view*model product.
	 */
	private float[]			modelMatrix		= new float[16];
	private float[]			viewMatrix		= new float[16];
	private float[]			projectionMatrix	= new float[16];
	private float[]			mvpMatrix		= new float[16];
	private int				mvpMatrixUniform;
	private int				modelMatrixUniform;
	private int				vertexShader;
	private int				fragmentShader;

	/**
	 * Attribute names are bound to locations equal to their array index before linking, so
	 * {"a_Position"} gets location 0. A failed link deletes the program, and that case or a zero
	 * id from glCreateProgram throws, so callers never get 0.
	 */
	private int createProgram(int vertexShader, int pixelShader,
			String[] attributes)
	{
		int program = GLES20.glCreateProgram();
		if (program != 0)
		{
			GLES20.glAttachShader(program, vertexShader);
			GLES20.glAttachShader(program, pixelShader);
			if (attributes != null)
			{
				int numAttributes = attributes.length;
				for (int indx = 0; indx < numAttributes; ++indx)
				{
					GLES20.glBindAttribLocation(program, indx, attributes[indx]);

				}
			}
			GLES20.glLinkProgram(program);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] == 0)
			{
				Log.e("mygl", "Error compiling program: "
						+ GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		if (program == 0)
		{
			throw new RuntimeException("Error creating program.");
		}
		return program;
	}

	/**
	 * Throws rather than returning 0 when creation or compilation fails, after logging the shader
	 * info log.
	 */
	private int compileShader(final int shaderType, final String shaderSource)
	{
		int shader = GLES20.glCreateShader(shaderType);
		if (shader != 0)
		{
			GLES20.glShaderSource(shader, shaderSource);
			GLES20.glCompileShader(shader);
			int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS,
					compileStatus, 0);

			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0)
			{
				Log.e("mygl", "Error compiling shader: "
						+ GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}

		if (shader == 0)
		{
			throw new RuntimeException("Error creating shader.");
		}

		return shader;
	}

	private float		viewWidth;
	private float		viewHeight;
	private int			mPositionHandle;
	private int			texCoordAttributeHandle;
	private int			resolutionHandle;
	private int			timeHandle;
	/**
	 * Shader time in arbitrary units, advanced by drawWater and restarted at 0.10 once it passes
	 * 200.
	 */
	private float		elapsedTime	= 0.01f;
	private float		elapsedFactor	= 1.0f;
	/**
	 * Wall-clock milliseconds from which the next frame's elapsed time is measured.
	 */
	private long		lastTime		= 0;
	private long		time;

	private void drawWater()
	{
		// Advance the shader time by the elapsed milliseconds, scaled by the speed setting
		elapsedTime = elapsedTime + (time - lastTime) * 0.1f / 15.0f * elapsedFactor;
		// For example, 30 ms at factor 1 adds 30 * 0.1 / 15 = 0.2, so one unit takes 150 ms; past
		// 200 the value restarts at 0.10.
		if (elapsedTime > 200)
		{
			elapsedTime = 0.10f;
		}
		GLES20.glUniform1f(timeHandle, elapsedTime);
		// The clock is read again here rather than copying time, so the next frame's delta starts
		// from this point.
		lastTime = System.currentTimeMillis();
		// Six unsigned-byte indices form the quad's two triangles, using the program, attributes
		// and textures that setupScene left current.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
				GLES20.GL_UNSIGNED_BYTE, indexBuffer);
	}

	/**
	 * Runs on every onSurfaceChanged, so each size change compiles and links a fresh program and
	 * rewires all uniforms and attributes.
	 */
	public void setupScene()
	{
		final String vertexShaderSource = GlUtils.readRawResource(context, R.raw.watervertex);
		final String fragmentShaderSource = GlUtils.readRawResource(context, R.raw.waterfall1);
		vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
		fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
		programId = createProgram(vertexShader, fragmentShader, new String[] {
				"a_Position"
			}
		);
		currentProgram = programId;
		GLES20.glUseProgram(currentProgram);
		resolutionHandle = GLES20.glGetUniformLocation(currentProgram,
				"resolution");
		mvpMatrixUniform = GLES20.glGetUniformLocation(currentProgram,
				"u_MVPMatrix");
		modelMatrixUniform = GLES20.glGetUniformLocation(currentProgram,
				"u_MMatrix");
		timeHandle = GLES20.glGetUniformLocation(currentProgram, "time");
		mPositionHandle = GLES20.glGetAttribLocation(currentProgram,
				"a_Position");
		texCoordAttributeHandle = GLES20.glGetAttribLocation(currentProgram,
				"a_TexCoordinate");
		normalMapUniform = GLES20.glGetUniformLocation(currentProgram, "normalmap");
		flowerUniform = GLES20.glGetUniformLocation(currentProgram, "flower");
		flowerMaskUniform = GLES20.glGetUniformLocation(currentProgram,
				"flowermask");
		// Sends the reciprocal of the width, for example 1 / 1080 ≈ 0.000926, so viewWidth must
		// already be set.
		GLES20.glUniform1f(resolutionHandle, 1.0f / viewWidth);
		// Each texture gets its own unit (1, 2 and 3), and each sampler uniform receives the
		// matching unit number; unit 0 is not used.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, normalMapTexture);
		GLES20.glUniform1i(normalMapUniform, 1);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, flowerMaskTexture);
		GLES20.glUniform1i(flowerMaskUniform, 2);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, flowerTexture);
		GLES20.glUniform1i(flowerUniform, 3);

		// glVertexAttribPointer reads client buffers from their current position, so both buffers
		// are rewound. Positions are three tightly packed floats per vertex and texture
		// coordinates are two.
		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT,
				false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		texCoordBuffer.position(0);
		GLES20.glVertexAttribPointer(texCoordAttributeHandle, 2, GLES20.GL_FLOAT,
				false, 0, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoordAttributeHandle);
		// The model matrix pushes the quad 0.1 back. view*model is uploaded as u_MMatrix before
		// mvpMatrix is overwritten with projection*view*model, so this order must be kept.
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, 0.0f, 0.0f, -0.1f);

		Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(modelMatrixUniform, 1, false, mvpMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixUniform, 1, false, mvpMatrix, 0);
	}

	public WaterfallRenderer(Context context)
	{
		// Calling the listener once with a null key loads the stored speed before any change
		// arrives.
		prefs = context.getSharedPreferences("wall_settings", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(prefs, null);
		this.context = context;
		// Corners run top-left, bottom-left, bottom-right, top-right in the z = 0 plane. Texture
		// coordinates map the top-left corner to (0, 0).
		final float plane[] = {
				-1.0f, 1.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f,
				1.0f, 1.0f, 0.0f
		};
		final float texCoords[] = {
				0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f,
				1.0f, 0.0f
		};
		// Both triangles (0,1,2 and 0,2,3) wind counterclockwise seen from +z, so the face culling
		// enabled in onSurfaceCreated keeps them.
		final byte indexes[] = {
				0, 1, 2, 0, 2, 3
		};
		vertexBuffer = GlUtils.createFloatBuffer(plane);
		indexBuffer = GlUtils.createByteBuffer(indexes);
		texCoordBuffer = GlUtils.createFloatBuffer(texCoords);
	}

	public void onTouchEvent(MotionEvent ev)
	{
	}

	public void onPause()
	{
	}

	@Override
	public void onDrawFrame(GL10 gl10)
	{
		// time is captured before drawing so drawWater can measure the gap since lastTime.
		time = System.currentTimeMillis();
		// The depth buffer is cleared too, because depth testing is enabled.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		drawWater();
	}

	/**
	 * The key is ignored, so any preference change rereads "timefactor". The value is stored as a
	 * string and parsed, so a non-numeric value makes Float.valueOf throw.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
	{
		elapsedFactor = Float.valueOf(preferences.getString("timefactor", "1"));
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		GLES20.glViewport(0, 0, width, height);
		float ratio = (float) width / height;
		// Portrait 1080x1920 gives ratio 0.5625, so x spans ±0.5625 and y spans ±0.9. Landscape
		// 1920x1080 gives ratio ≈ 1.778, so x spans ±0.9 and y spans -2/1.778 + 0.9 ≈ -0.225 to
		// 0.9.
		if (ratio < 1)
		{
			Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -0.9f, 0.9f, 0.1f, 10.0f);
		}
		else
		{
			Matrix.frustumM(projectionMatrix, 0, -0.9f, 0.9f, -2.0f / ratio + 0.9f, +0.9f, 0.1f, 10.0f);
		}
		viewHeight = height;
		viewWidth = width;
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, 0.0f, 0.0f, -0.1f);

		Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Log.v("mygl", "surface created");
		setupScene();
		// Restarting the clock after setup keeps shader compilation time out of the first frame's
		// delta.
		lastTime = System.currentTimeMillis();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

		// Back faces are culled with the default counterclockwise front face, which the quad's
		// index order satisfies.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// The camera sits at the origin, looks down -z with +y up, and faces the quad at z = -0.1.
		Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f,
				0.0f, -0.1f, 0.0f, 1.0f, 0.0f);
		// A texture is loaded only when the loader's id does not name a texture in the current
		// context, so a recreated context reloads all three while a kept one does not.
		if (!GLES20.glIsTexture(normalMapLoader.getTextureId()))
		{
			normalMapLoader.loadNormalMap(context, R.drawable.wavemap);
		}
		if (!GLES20.glIsTexture(flowerMaskLoader.getTextureId()))
		{
			flowerMaskLoader.loadTexture(context, R.drawable.waterfall1mask);
		}
		if (!GLES20.glIsTexture(flowerLoader.getTextureId()))
		{
			flowerLoader.loadTexture(context, R.drawable.waterfall1);
		}
		// These ids are bound by setupScene, which runs later from onSurfaceChanged.
		normalMapTexture = normalMapLoader.getTextureId();
		flowerMaskTexture = flowerMaskLoader.getTextureId();
		flowerTexture = flowerLoader.getTextureId();
		Log.v("mygl", "surface created");
	}
}
