package project.android.imageprocessing;

import java.nio.FloatBuffer;

/**
 * Stand-in for the GL image-processing framework's renderer base: keeps the render size and the
 * texture handles; draws nothing.
 */
public abstract class GLRenderer {
    protected int width;
    protected int height;
    protected int texture_in;
    protected FloatBuffer[] textureVertices;
    protected int programHandle;
    protected boolean dirty = true;
    private final Object lockObject = new Object();

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void onDrawFrame() {
        drawFrame();
    }

    protected void drawFrame() {
        dirty = false;
    }

    public void markAsDirty() {
        dirty = true;
    }

    public Object getLockObject() {
        return lockObject;
    }

    protected void initShaderHandles() {
    }

    protected void passShaderValues() {
    }

    protected String getFragmentShader() {
        return "";
    }

    public void releaseFrameBuffer() {
    }

    /**
     * Only clears the input handle in this stub; the framework's renderer also deletes its GL
     * program there.
     */
    public void destroy() {
        texture_in = 0;
    }
}
