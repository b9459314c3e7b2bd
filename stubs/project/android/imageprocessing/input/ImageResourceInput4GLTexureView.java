package project.android.imageprocessing.input;

import android.graphics.Bitmap;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.helper.ImageHelper;

/**
 * Stand-in for the GL framework's bitmap input: takes the bitmap's size, turns it into a texture on
 * the next draw and hands that on to its targets.
 */
public class ImageResourceInput4GLTexureView extends GLTextureOutputRenderer {
    private final FastImageGLTextureView view;
    private volatile Bitmap bitmap;
    private volatile boolean newImage;

    public ImageResourceInput4GLTexureView(FastImageGLTextureView view, Bitmap bitmap) {
        this.view = view;
        setImage(bitmap);
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        setRenderSize(bitmap.getWidth(), bitmap.getHeight());
        newImage = true;
    }

    public Bitmap getImage() {
        return bitmap;
    }

    @Override
    protected void drawFrame() {
        if (newImage) {
            texture_in = ImageHelper.bitmapToTexture(bitmap);
            newImage = false;
        }
        super.drawFrame();
    }
}
