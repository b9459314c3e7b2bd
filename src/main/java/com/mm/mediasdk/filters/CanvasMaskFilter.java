/*
 * Two-input filter that masks a frame with a bitmap. On each frame arrival it first makes sure the
 * source sits in slot 0 and this filter, standing for the bitmap texture, sits in slot 1. It then
 * uploads the bitmap if no texture exists or CanvasGroupFilter has marked it dirty. Finally it
 * hands both textures to the MultiInputFilter base. The bitmap fields are shared with
 * CanvasGroupFilter and guarded by this filter's lock.
 */
package com.mm.mediasdk.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.helper.ImageHelper;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public final class CanvasMaskFilter extends MultiInputFilter {
    Bitmap overlayBitmap;
    boolean bitmapDirty;
    /**
     * GL texture of the bitmap; 0 means not uploaded yet, which forces an upload on the next
     * frame.
     */
    private int canvasTexture;

    public CanvasMaskFilter() {
        super(2);
    }

    @Override
    protected String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    /**
     * The frame is sampled as is and the bitmap with y flipped. Any bitmap alpha above zero shows
     * the frame. Zero alpha outputs the bitmap pixel itself, which is fully transparent.
     */
    private static final String FRAGMENT_SHADER =
            " precision lowp float;\n" +
                    "uniform sampler2D inputImageTexture0;\n" +
                    "uniform sampler2D inputImageTexture1;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    " void main() {\n" +
                    "  vec2 textCood = textureCoordinate;" +
                    "  vec2 textCanvas = vec2(textCood.x,1.0 - textCood.y);" +
                    "     vec4 originalImage = texture2D(inputImageTexture0, textCood);\n" +
                    "     vec4 canvasImage = texture2D(inputImageTexture1,textCanvas);\n" +
                    "     \n" +
                    "     if (canvasImage.a > 0.0) {\n" +
                    "         gl_FragColor = originalImage;\n" +
                    "     } else {\n" +
                    "         gl_FragColor = canvasImage;\n" +
                    "     }\n" +
                    " }\n";

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // Example: the first frame from a pixellate source finds no slots, so it registers that
        // source at 0 and this filter at 1. Later frames from the same source skip the reset,
        // while a different source resets both slots.
        if (filterLocations.size() < 2 || !source.equals(filterLocations.get(0))) {
            clearRegisteredFilterLocations();
            registerFilterLocation(source, 0);
            registerFilterLocation(this, 1);
        }
        // The texture is uploaded again only when it is missing or setBitmap has marked the bitmap
        // dirty. The old texture is deleted first so GL textures do not leak. The bitmap and the
        // flag are read under the lock that setBitmap takes.
        synchronized (getLockObject()) {
            if (canvasTexture == 0 || bitmapDirty) {
                if (canvasTexture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{canvasTexture}, 0);
                    canvasTexture = 0;
                }
                canvasTexture = ImageHelper.bitmapToTexture(overlayBitmap);
                bitmapDirty = false;
            }
        }
        super.newTextureReady(canvasTexture, this, newData);
        super.newTextureReady(texture, source, newData);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (canvasTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{canvasTexture}, 0);
            canvasTexture = 0;
        }
        // The bitmap given through CanvasGroupFilter.setBitmap is recycled here, so it must not be
        // used after this filter is destroyed.
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        // Only the texture is freed; the bitmap is kept, so the next frame uploads it again.
        if (canvasTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{canvasTexture}, 0);
            canvasTexture = 0;
        }
    }
}
