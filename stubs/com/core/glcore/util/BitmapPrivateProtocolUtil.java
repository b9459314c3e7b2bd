package com.core.glcore.util;

import android.graphics.Bitmap;

/**
 * Stand-in for the GL core's reader of images stored in Momo's private protocol: the stand-in
 * knows no such format, so no path is one and callers decode the file themselves.
 */
public final class BitmapPrivateProtocolUtil {

    private BitmapPrivateProtocolUtil() {
    }

    /** Answers null: the path holds no private-protocol image. */
    public static Bitmap getBitmap(String path) {
        return null;
    }
}
