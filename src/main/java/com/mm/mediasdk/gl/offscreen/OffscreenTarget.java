/*
 * Describes the offscreen drawing surface handed to the GL thread: a viewport covering the full
 * width and height from origin 0,0, with no EGL surface yet and a null context.
 */
package com.mm.mediasdk.gl.offscreen;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

public final class OffscreenTarget {


    protected EGLSurface surface;
    protected final int mode;
    protected Viewport viewport;
    protected Object context;

    public OffscreenTarget(int width, int height) {
        surface = EGL14.EGL_NO_SURFACE;
        viewport = new Viewport();
        viewport.originX = 0;
        viewport.originY = 0;
        viewport.width = width;
        viewport.height = height;
        this.context = null;
        this.mode = 1;
    }

    public static final class Viewport {
        public int originX;
        public int originY;
        public int width;
        public int height;
    }
}
