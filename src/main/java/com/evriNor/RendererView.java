/*
 * Adds nothing to the platform SurfaceView beyond the one-argument Context constructor, which it
 * passes straight on.
 */
package com.evriNor;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The game view that the engine renders into. It takes no touches, so they reach
 * GameActivity.onTouchEvent.
 */
public class RendererView extends SurfaceView {

    public RendererView(Context context) {
        super(context);
    }
}
