package com.core.glcore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.glcore.cv.MMFrameInfo;

import java.nio.ByteBuffer;

/**
 * Stand-in for the GL core's image helpers: decodes an image file into a CV frame.
 */
public final class ImageUtils {

    /** Four bytes a pixel, RGBA. */
    private static final int FORMAT_RGBA = 4;

    private ImageUtils() {
    }

    /** Decodes the file at path into frameInfo as RGBA; answers false when it can't be decoded. */
    public static boolean decodeMMCVImage(MMFrameInfo frameInfo, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        frameInfo.setFormat(FORMAT_RGBA);
        frameInfo.setWidth(bitmap.getWidth());
        frameInfo.setHeight(bitmap.getHeight());
        frameInfo.setStep_(bitmap.getRowBytes());
        frameInfo.setDataPtr(buffer.array());
        frameInfo.setDataLen(buffer.capacity());
        bitmap.recycle();
        return true;
    }
}
