package project.android.imageprocessing.ext;

import android.graphics.Bitmap;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the GL framework's bitmap overlay filter: keeps the bitmap; blends nothing.
 */
public class BitmapBlendFilter extends BasicFilter {
    private Bitmap blendBitmap;

    public void setBlendBitmap(Bitmap bitmap) {
        this.blendBitmap = bitmap;
    }

    public Bitmap getBlendBitmap() {
        return blendBitmap;
    }
}
