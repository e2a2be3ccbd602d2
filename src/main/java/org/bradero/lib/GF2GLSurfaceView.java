package org.bradero.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. mainView is the one created last. Frames are drawn by the native engine;
 * the renderer only tells GF2Activity when the surface is ready.
 */
public class GF2GLSurfaceView extends GLSurfaceView
{
	public static GF2GLSurfaceView mainView;

	public GF2GLSurfaceView(Context context)
	{
		super(context);
		mainView = this;
		setEGLContextClientVersion(2);
		setRenderer(new Renderer()
		{
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				GF2Activity.mainActivity.get().rendererInitialized(gl);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
			}

			@Override
			public void onDrawFrame(GL10 gl)
			{
			}
		});
	}
}
