/*
 * Drives offscreen rendering on a GL thread. The constructor posts a create-surface message
 * carrying an OffscreenTarget of the given size. Each drawFrame then runs a fixed sequence: it
 * notifies the before-render listener and drains queued tasks, and once ready it draws every
 * registered GLRenderer. It then notifies after-render, reads pixels back into a Bitmap if a
 * capture was armed, destroys renderers handed over for release, and finally runs destroy tasks.
 * Other threads reach this class only by adding to its concurrent queues and lists, and capture
 * fields are set through queued tasks.
 */
package com.mm.mediasdk.gl.offscreen;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.cosmos.mdlog.MDLog;

import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.GLRenderer;

public final class OffscreenRenderer extends GLThread {

    /**
     * Package-private so the capture path can enqueue work; it is drained at the start of every
     * frame.
     */
    final Queue<Runnable> taskQueue;
    /**
     * Drained at the very end of a frame, after drawing and capture, so teardown never cuts into
     * the frame in progress.
     */
    private final Queue<Runnable> destroyTasks;

    /**
     * Written only by start; drawing is skipped while this is false.
     */
    private boolean ready;
    List<GLRenderer> renderers;
    /**
     * Filled by ReleaseRendererTask and emptied at the end of each frame after its entries are
     * destroyed.
     */
    List<GLRenderer> releasedRenderers;
    int width;
    int height;

    /**
     * Set by a queued task and cleared on the GL thread before the readback, so one request yields
     * one captured bitmap.
     */
    boolean captureRequested;
    OnCaptureFrameListener captureListener;
    OnRenderStatusListener renderStatusListener;


    public OffscreenRenderer(int width, int height) {
        super();
        this.width = width;
        this.height = height;

        final OffscreenTarget offscreenTarget = new OffscreenTarget(width, height);
        GLThread.GLMessage message = new GLThread.GLMessage(MSG_CREATE_SURFACE);
        message.payload = offscreenTarget;
        // offer does not block; if the queue is full the surface request is dropped and only
        // logged.
        if (!messageQueue.offer(message)) {
            MDLog.e("GLThread", "queue full");
        }

        ready = false;
        releasedRenderers = new CopyOnWriteArrayList<>();
        renderers = new CopyOnWriteArrayList<>();
        taskQueue = new ConcurrentLinkedQueue<>();
        destroyTasks = new ConcurrentLinkedQueue<>();
    }

    /**
     * The queue's lock is held while draining, so adds made under the same lock wait until the
     * drain ends; a task that adds to the same queue on this thread has its addition run in the
     * same drain.
     */
    private static void drainTasks(Queue<Runnable> queue) {
        synchronized(queue) {
            while(!queue.isEmpty()) {
                queue.poll().run();
            }

        }
    }

    public synchronized final void addRenderer(GLRenderer renderer) {
        renderers.add(renderer);
    }

    private synchronized boolean isReady() {
        return this.ready;
    }

    @Override
    public final void drawFrame() {
        if (renderStatusListener != null) {
            renderStatusListener.onBeforeRender();
        }

        drainTasks(taskQueue);
        if (isReady()) {
            for(int index = 0; index < renderers.size(); ++index) {
                GLRenderer renderer = null;
                // Reads under this object's lock, the same lock addRenderer takes.
                synchronized(this) {
                    renderer = renderers.get(index);
                }
                renderer.onDrawFrame();
            }
        }

        if (renderStatusListener != null) {
            renderStatusListener.onAfterRender();
        }

        if (captureRequested) {
            captureRequested = false;
            int pixelCount = this.width * this.height;
            int[] readPixels = new int[pixelCount];
            int[] bitmapPixels = new int[pixelCount];
            IntBuffer buffer = IntBuffer.wrap(readPixels);
            buffer.position(0);
            // The buffer holds width*height ints, e.g. 1920*1080 = 2073600.
            GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

            // Swap the red and blue channels and flip the image vertically
            for(int row = 0; row < this.height; ++row) {
                for(int col = 0; col < this.width; ++col) {
                    int pixel = readPixels[row * this.width + col];
                    // The int holds bytes as 0xAABBGGRR; red and blue trade places, e.g.
                    // 0xFF3366CC keeps 0xFF006600, gains 0xCC0000 from the shift and 0x33 as blue,
                    // giving 0xFFCC6633, written to row height-1-row because GL's origin is
                    // bottom-left.
                    int blue = 0xff & pixel >> 16;
                    bitmapPixels[(this.height - row - 1) * this.width + col] = pixel & 0xff00ff00 | pixel << 16 & 0xff0000 | blue;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(bitmapPixels, this.width, this.height, Bitmap.Config.ARGB_8888);
            // The bitmap is built even when no listener is set.
            if (captureListener != null) {
                captureListener.onCaptureFrame(bitmap);
            }
        }

        // Renderers handed over by ReleaseRendererTask are destroyed here on the GL thread, after
        // drawing and capture.
        Iterator<GLRenderer> iterator = releasedRenderers.iterator();
        while(iterator.hasNext()) {
            GLRenderer renderer = iterator.next();
            renderer.destroy();
        }

        releasedRenderers.clear();
        drainTasks(destroyTasks);
    }

    @Override
    public final void start() {
        super.start();
        // ready is set only here, and only if a renderer was added before start.
        if (renderers.size() != 0) {
            ready = true;
        }
    }

    @Override
    public final void destroy() {
        // Teardown is queued instead of run directly, so it executes on the GL thread when
        // drawFrame reaches drainTasks(destroyTasks).
        Runnable destroyTask = new Runnable() {
            public void run() {
                Iterator<GLRenderer> iterator = renderers.iterator();

                while(iterator.hasNext()) {
                    GLRenderer renderer = iterator.next();
                    renderer.destroy();
                }

                renderers.clear();
                iterator = releasedRenderers.iterator();

                while(iterator.hasNext()) {
                    GLRenderer renderer = iterator.next();
                    renderer.destroy();
                }

                releasedRenderers.clear();
            }
        };
        synchronized(destroyTasks) {
            destroyTasks.add(destroyTask);
        }

        super.destroy();
    }

    public interface OnRenderStatusListener {
        void onBeforeRender();

        void onAfterRender();
    }

    public interface OnCaptureFrameListener {
        void onCaptureFrame(Bitmap bitmap);
    }
}
