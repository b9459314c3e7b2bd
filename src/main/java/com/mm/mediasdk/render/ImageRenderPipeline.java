package com.mm.mediasdk.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.GLRenderer;

/**
 * Still-image pipeline: tells the listener before each frame, draws its root renderers and, when a
 * capture is requested, reads the drawn frame back at the size of the source image.
 */
public final class ImageRenderPipeline extends FastImageProcessingPipeline {

    /**
     * Volatile: set from other threads, read and cleared on the GL thread.
     */
    public volatile boolean captureRequested;
    public ImageTransformListener imageTransformListener;
    public BeautyRenderStateListener beautyRenderStateListener;

    @Override
    public void onDrawFrame() {
        if (beautyRenderStateListener != null) {
            beautyRenderStateListener.onBeforeRender();
        }
        super.onDrawFrame();
        // Read after the draw, so a capture requested during this frame is taken by it.
        if (captureRequested && !rootRenderers.isEmpty()) {
            // Cleared before reading, so one request gives exactly one bitmap.
            captureRequested = false;
            Bitmap bitmap = readFrame(rootRenderers.get(0));
            if (imageTransformListener != null) {
                imageTransformListener.onImageTransformed(bitmap);
            }
        }
    }

    /**
     * Reads the frame at the source renderer's size: GL's RGBA bytes become Android's ARGB ints
     * and the rows are flipped, since GL reads bottom-up.
     */
    private static Bitmap readFrame(GLRenderer source) {
        int width = source.getWidth();
        int height = source.getHeight();
        IntBuffer buffer = IntBuffer.allocate(width * height);
        // Reads from the framebuffer bound when the draw ends, from its origin, at the first root
        // renderer's size.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] readPixels = buffer.array();
        int[] bitmapPixels = new int[width * height];
        for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col) {
                int pixel = readPixels[row * width + col];
                // Row 0 from GL is the bottom row, so it goes to row height - 1. Alpha and green
                // stay; the low byte and the third byte swap: 0xFF332211 becomes 0xFF112233.
                bitmapPixels[(height - row - 1) * width + col] =
                        pixel & 0xff00ff00 | pixel << 16 & 0xff0000 | pixel >> 16 & 0xff;
            }
        }
        return Bitmap.createBitmap(bitmapPixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public interface ImageTransformListener {
        void onImageTransformed(Bitmap bitmap);
    }

    public interface BeautyRenderStateListener {
        void onBeforeRender();
    }
}
