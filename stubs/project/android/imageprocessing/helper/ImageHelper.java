package project.android.imageprocessing.helper;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Stand-in for the GL framework's image helper: asks GL for a texture name for the bitmap; uploads
 * nothing.
 */
public class ImageHelper {
    public static int bitmapToTexture(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        return textures[0];
    }
}
