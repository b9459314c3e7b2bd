package project.android.imageprocessing.input;

/**
 * Stand-in for the GL framework's texture consumer: whatever takes a renderer's output texture.
 */
public interface GLTextureInputRenderer {
    void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData);
}
