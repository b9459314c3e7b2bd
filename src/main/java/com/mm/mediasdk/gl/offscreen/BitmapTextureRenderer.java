/*
 * Feeds one bitmap into the GL filter chain as a texture. The constructor fixes the render size
 * from the bitmap, builds four texture-coordinate sets and asks the owning OffscreenRenderer for a
 * frame. drawFrame uploads the bitmap lazily on the GL thread, the first time and after any
 * release, deleting the previous texture first. destroy frees the texture and recycles the bitmap,
 * while releaseFrameBuffer frees the GL objects but keeps the bitmap for the next upload.
 */
package com.mm.mediasdk.gl.offscreen;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.helper.ImageHelper;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public final class BitmapTextureRenderer extends GLTextureOutputRenderer {

    private OffscreenRenderer renderer;
    private Bitmap bitmap;
    private boolean needsUpload;
    private int width;
    private int height;

    public BitmapTextureRenderer(OffscreenRenderer renderer, Bitmap bitmap) {
        this.renderer = renderer;
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        super.setRenderSize(this.width, this.height);
        this.needsUpload = true;
        // Each set holds four s,t pairs, that is 8 floats of 4 bytes, which is why each buffer
        // allocates 32 bytes of direct, native-order memory that GL can read.
        super.textureVertices = new FloatBuffer[4];
        float[] coords0 = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        super.textureVertices[0] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // position(0) rewinds after put, so GL reads from the first coordinate and not from the
        // end.
        super.textureVertices[0].put(coords0).position(0);
        float[] coords1 = new float[]{1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F};
        super.textureVertices[1] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        super.textureVertices[1].put(coords1).position(0);
        float[] coords2 = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F};
        super.textureVertices[2] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        super.textureVertices[2].put(coords2).position(0);
        float[] coords3 = new float[]{0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F};
        super.textureVertices[3] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        super.textureVertices[3].put(coords3).position(0);
        // Requesting a frame here makes drawFrame run, and that is where the first upload happens.
        renderer.requestRender();
    }

    protected final void drawFrame() {
        // Upload is deferred to drawFrame because creating a texture needs the GL context of the
        // render thread; needsUpload is true after construction, destroy and releaseFrameBuffer.
        if (this.needsUpload) {
            // Zero is GL's name for no texture, so only a real earlier texture is deleted before
            // re-uploading, which keeps repeated uploads from piling up textures.
            if (super.texture_in != 0) {
                int[] textures = new int[]{super.texture_in};
                GLES20.glDeleteTextures(1, textures, 0);
            }

            super.texture_in = ImageHelper.bitmapToTexture(this.bitmap);
            this.needsUpload = false;
            // Marks the output dirty so the superclass redraws with the new texture.
            super.markAsDirty();
        }

        super.drawFrame();
    }

    public final void destroy() {
        super.destroy();
        if (super.texture_in != 0) {
            int[] textures = new int[]{super.texture_in};
            GLES20.glDeleteTextures(1, textures, 0);
            super.texture_in = 0;
        }

        // The bitmap is recycled only here; the null and isRecycled checks make a second destroy
        // call harmless.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }

        this.needsUpload = true;
    }

    public final void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        // Unlike destroy, this keeps the bitmap, and the next frame uploads it again.
        super.destroy();
        if (super.texture_in != 0) {
            int[] textures = new int[]{super.texture_in};
            GLES20.glDeleteTextures(1, textures, 0);
            super.texture_in = 0;
        }
        this.needsUpload = true;

    }
}
