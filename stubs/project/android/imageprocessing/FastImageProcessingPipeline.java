package project.android.imageprocessing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the GL framework's pipeline: keeps its root renderers and draws them on each frame
 * while rendering is on; destroys the filters handed to it before the next frame.
 */
public class FastImageProcessingPipeline {
    protected final List<GLRenderer> rootRenderers = new CopyOnWriteArrayList<>();
    private final List<BasicFilter> filtersToDestroy = new CopyOnWriteArrayList<>();
    private volatile boolean rendering;

    public void addRootRenderer(GLRenderer renderer) {
        rootRenderers.add(renderer);
    }

    public void startRendering() {
        rendering = true;
    }

    public void pauseRendering() {
        rendering = false;
    }

    public boolean isRendering() {
        return rendering;
    }

    public void addFilterToDestroy(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    public void onDrawFrame() {
        for (BasicFilter filter : filtersToDestroy) {
            filter.destroy();
        }
        filtersToDestroy.clear();
        if (rendering) {
            for (GLRenderer renderer : rootRenderers) {
                renderer.onDrawFrame();
            }
        }
    }

    public void destroy() {
        rendering = false;
        for (GLRenderer renderer : rootRenderers) {
            renderer.destroy();
        }
        rootRenderers.clear();
    }
}
