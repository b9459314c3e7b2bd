/*
 * A subclass supplies drawFrame and posts GLMessages, and render or exit requests wake the loop.
 * The loop sleeps on renderLock until a render or exit request arrives. It then empties the
 * message queue, so an MSG_CREATE_SURFACE posted from another thread sets up EGL on this thread
 * before the frame is drawn. The display, context and surface belong to this thread and are torn
 * down after the last frame.
 */
package com.mm.mediasdk.gl.offscreen;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.cosmos.mdlog.MDLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Offscreen GL render thread: handles its messages (1 makes the EGL pbuffer surface of an
 * OffscreenTarget current), then draws one frame after each render request until destroyed.
 */
public abstract class GLThread extends Thread {

    /**
     * The payload of this message must be an OffscreenTarget, since run casts it to one.
     */
    static final int MSG_CREATE_SURFACE = 1;

    /**
     * Posting a message does not wake the thread. It waits for the next requestRender or destroy
     * call, so callers follow a post with one of them.
     */
    protected final BlockingQueue<GLMessage> messageQueue = new LinkedBlockingQueue<>();

    /**
     * Guards renderRequested and exitRequested and is what run waits on.
     */
    private final Object renderLock = new Object();
    // Requests made while a frame draws set this again, so they get one more frame.
    private boolean renderRequested;
    /**
     * Also set when the thread is interrupted while waiting.
     */
    private boolean exitRequested;

    /**
     * These stay at the EGL "no" values until createSurface runs; releaseSurface checks display to
     * tell whether it did.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    protected GLThread() {
        super("GLThread");
    }

    /**
     * Called on this thread after the queued messages are handled, including the final pass after
     * destroy, and whether or not a surface was created.
     */
    public abstract void drawFrame();

    /**
     * Several requests made before the loop wakes become a single frame.
     */
    public void requestRender() {
        synchronized (renderLock) {
            renderRequested = true;
            renderLock.notifyAll();
        }
    }

    /**
     * Ends the thread after one more frame, so work queued for the GL thread still runs there.
     */
    public void destroy() {
        synchronized (renderLock) {
            exitRequested = true;
            renderLock.notifyAll();
        }
    }

    @Override
    public void run() {
        boolean lastFrame = false;
        while (!lastFrame) {
            synchronized (renderLock) {
                // The loop checks the flags again after each wake, so a wake without a request
                // goes back to waiting.
                while (!renderRequested && !exitRequested) {
                    try {
                        renderLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt counts as an exit request, so the thread draws once more
                        // and then ends.
                        exitRequested = true;
                    }
                }
                renderRequested = false;
                // Read under the lock: if exit was requested, this pass still handles messages and
                // draws before the loop ends.
                lastFrame = exitRequested;
            }
            GLMessage message;
            // poll does not block; messages with other what values are taken off the queue and
            // dropped.
            while ((message = messageQueue.poll()) != null) {
                if (message.what == MSG_CREATE_SURFACE) {
                    createSurface((OffscreenTarget) message.payload);
                }
            }
            drawFrame();
        }
        releaseSurface();
    }

    private void createSurface(OffscreenTarget target) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major version at index 0 and the minor version at index 1.
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] configAttributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        // At most one config is asked for, and configs[0] is the one used below.
        EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, target.viewport.width, EGL14.EGL_HEIGHT, target.viewport.height, EGL14.EGL_NONE}, 0);
        // The target gets the surface on this thread; other threads read it without a lock.
        target.surface = surface;
        // A failure is only logged; drawFrame is still called.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            MDLog.e("GLThread", "eglMakeCurrent failed: " + EGL14.eglGetError());
        }
    }

    private void releaseSurface() {
        // If no surface was ever created there is nothing to free.
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        // The context and surface are unbound from this thread first, then destroyed, before the
        // display is terminated.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
    }

    /**
     * A queued instruction for the GL thread: what is fixed at creation, and payload carries its
     * data, such as the OffscreenTarget for MSG_CREATE_SURFACE.
     */
    public static class GLMessage {
        public final int what;
        public Object payload;

        public GLMessage(int what) {
            this.what = what;
        }
    }
}
