package com.core.glcore.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.core.glcore.cv.MMFrameInfo;
import com.momocv.MMFrame;

import java.nio.ByteBuffer;

/**
 * Stand-in for the GL core's texture upload: makes a GL texture from a CV frame or a bitmap and
 * answers its id.
 */
public final class TextureHelper {

    private TextureHelper() {
    }

    /** Uploads an RGBA frame. */
    public static int bitmapToTexture(MMFrameInfo frameInfo) {
        MMFrame frame = frameInfo.getFrame();
        int texture = newTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frame.width_, frame.height_, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame.data_ptr_ == null ? null : ByteBuffer.wrap(frame.data_ptr_));
        return texture;
    }

    public static int bitmapToTexture(Bitmap bitmap) {
        int texture = newTexture();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    /** Generates and binds a texture with linear filtering and edge clamping. */
    private static int newTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }
}
