/*
 * Creates a GLSurfaceView whose inline renderer resizes the GL viewport to the whole surface on
 * every size change and clears the colour buffer each frame, drawing nothing else. The callbacks
 * run on GLSurfaceView's render thread, not the UI thread.
 */
package com.evriNor;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL game view. Its renderer only clears each frame: the engine draws the game. It takes
 * no touches, so they reach GameActivity.onTouchEvent.
 */
public class OpenGlView extends GLSurfaceView {

    public OpenGlView(Context context) {
        super(context);
        // setRenderer may be called only once per view, so the renderer is fixed here at
        // construction.
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                gl.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            }
        });
    }
}
