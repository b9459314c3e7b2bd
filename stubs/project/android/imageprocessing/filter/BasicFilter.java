package project.android.imageprocessing.filter;

import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Stand-in for the GL framework's single-input filter: takes the size of its source, then passes
 * the texture to its targets; shades nothing.
 */
public class BasicFilter extends GLTextureOutputRenderer implements GLTextureInputRenderer {

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (newData) {
            markAsDirty();
        }
        texture_in = texture;
        if (source != null && source != this
                && (source.getWidth() != getWidth() || source.getHeight() != getHeight())) {
            setRenderSize(source.getWidth(), source.getHeight());
        }
        onDrawFrame();
    }
}
