package com.mm.mediasdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap helpers for the photo and offscreen paths: loading scaled down, raw RGBA bytes and
 * scaling to a size.
 */
public final class ImageUtil {

    /**
     * Decodes the file scaled down to fit width x height, keeping its aspect ratio; null when it
     * does not decode.
     */
    public static Bitmap loadResizedImage(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The largest power of two that still leaves the image at least as large as the fit.
        int sampleSize = 1;
        // Either side being large enough keeps doubling. Example: 4000x3000 into 1000x1000 gives 4
        // and decodes to 1000x750; 3000x3000 gives 2 and decodes to 1500x1500.
        while (options.outWidth >= sampleSize * 2 * width || options.outHeight >= sampleSize * 2 * height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // Already within the box after sampling (the 1000x750 case): returned as decoded, with no
        // second scale.
        if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect ratio: 1500x1500 into 1000x1000 gives 0.667 and
        // 1000x1000.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is at least 1 so that a very thin image does not round to 0.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap may hand back the same bitmap when the size is unchanged; only the
        // intermediate is recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * The pixels as RGBA bytes, 4 a pixel, rows of width * 4 bytes.
     */
    public static byte[] bitmap2RGB(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            // The byte cast keeps the low 8 bits, so no mask is needed. Example: 0x80FF4020 gives
            // FF, 40, 20, 80.
            rgba[i * 4] = (byte) (color >> 16);
            rgba[i * 4 + 1] = (byte) (color >> 8);
            rgba[i * 4 + 2] = (byte) color;
            // Unsigned shift, though the cast would keep the right byte either way.
            rgba[i * 4 + 3] = (byte) (color >>> 24);
        }
        return rgba;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
