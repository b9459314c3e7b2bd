package project.android.imageprocessing;

import android.content.Context;
import android.view.TextureView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the GL framework's texture view: like a GL view it has a render thread of its own,
 * draws its pipeline there once after each requestRender() and runs queued events there; it shows
 * nothing.
 */
public class FastImageGLTextureView extends TextureView {
    private final ExecutorService renderThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLRenderThread");
        thread.setDaemon(true);
        return thread;
    });
    private volatile FastImageProcessingPipeline pipeline;

    public FastImageGLTextureView(Context context) {
        super(context);
    }

    public void setPipeline(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void requestRender() {
        renderThread.execute(() -> {
            FastImageProcessingPipeline current = pipeline;
            if (current != null) {
                current.onDrawFrame();
            }
        });
    }

    public void queueEvent(Runnable event) {
        renderThread.execute(event);
    }
}
