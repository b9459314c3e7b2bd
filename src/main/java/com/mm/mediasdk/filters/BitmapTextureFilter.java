/*
 * Passes frames through the basic filter, but while the package-visible bitmap field is set it
 * uploads that bitmap and sends its texture onward in place of the incoming one, so targets
 * receive the bitmap rather than the frame. The uploaded GL texture belongs to this filter and is
 * deleted on destroy and on frame buffer release.
 */
package com.mm.mediasdk.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.core.glcore.util.TextureHelper;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * 一个纯图像显示2D渲染效果的滤镜
 */
public final class BitmapTextureFilter extends BasicFilter {
    Bitmap bitmap = null;
    /**
     * GL texture name of the uploaded bitmap, or -1 for none; only positive names are ever
     * deleted.
     */
    int bitmapTexture = -1;

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (bitmap != null) {
            // A new texture is uploaded on every frame while a bitmap is set; the previous frame's
            // texture is deleted first.
            if (bitmapTexture > 0) {
                GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);
            }
            bitmapTexture = TextureHelper.bitmapToTexture(bitmap);
            super.newTextureReady(bitmapTexture, source, newData);
        } else {
            // With no bitmap the incoming texture passes through untouched.
            super.newTextureReady(texture, source, newData);
        }
    }

    @Override
    public void onDrawFrame() {
        super.onDrawFrame();
    }

    @Override
    public void destroy() {
        if (bitmap != null) {
            bitmap = null;
        }
        if (bitmapTexture > 0) {
            GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);
            bitmapTexture = -1;
        }
        super.destroy();
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        if (bitmapTexture > 0) {
            GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);
            bitmapTexture = -1;
        }
    }
}
