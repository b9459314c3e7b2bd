/*
 * Group filter that is a plain pass-through until the first setBitmap call, which rewires it once.
 * After that, the input goes through normalFilter and feeds blendFilter slot 0 directly. It also
 * feeds slot 1 through pixellateFilter and a CanvasMaskFilter, which shows the pixellated frame
 * where the bitmap is opaque. Later setBitmap calls only swap the mask filter's bitmap.
 */
package com.mm.mediasdk.filters;

import android.graphics.Bitmap;

import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.filter.blend.NormalBlendFilter;
import project.android.imageprocessing.filter.colour.NormalFilter;
import project.android.imageprocessing.filter.effect.PixellateFilter;

public final class CanvasGroupFilter extends GroupFilter {
    NormalBlendFilter blendFilter;
    private NormalFilter normalFilter;
    private CanvasMaskFilter overlayFilter;
    private PixellateFilter pixellateFilter;
    /**
     * Set once the graph is built, so the rewiring never runs twice.
     */
    private boolean initialized;

    public CanvasGroupFilter() {
        normalFilter = new NormalFilter();
        normalFilter.addTarget(this);
        registerInitialFilter(normalFilter);
        registerTerminalFilter(normalFilter);
    }

    public void setBitmap(Bitmap bitmap) {
        synchronized (getLockObject()) {
            if (!initialized) {
                // The constructor's link from normalFilter to the group output is undone before
                // normalFilter becomes an inner node feeding both branches.
                normalFilter.removeTarget(this);
                removeTerminalFilter(normalFilter);
                registerFilter(normalFilter);

                blendFilter = new NormalBlendFilter();
                blendFilter.addTarget(this);
                pixellateFilter = new PixellateFilter(0.02f, 1.0f);

                overlayFilter = new CanvasMaskFilter();

                normalFilter.addTarget(blendFilter);
                normalFilter.addTarget(pixellateFilter);

                pixellateFilter.addTarget(overlayFilter);
                overlayFilter.addTarget(blendFilter);
                registerFilter(pixellateFilter);
                registerFilter(overlayFilter);

                blendFilter.registerFilterLocation(normalFilter, 0);
                blendFilter.registerFilterLocation(overlayFilter, 1);

                blendFilter.addTarget(this);

                registerTerminalFilter(blendFilter);
                initialized = true;
            }
            // The bitmap and dirty flag are written under the mask filter's own lock, the same one
            // its newTextureReady holds while re-uploading.
            synchronized (overlayFilter.getLockObject()) {
                overlayFilter.overlayBitmap = bitmap;
                overlayFilter.bitmapDirty = true;
            }
        }
    }

    public void setUseNormal(boolean useNormal) {
        // Before the first setBitmap there is no pixellate filter, so this does nothing.
        if (pixellateFilter != null) {
            pixellateFilter.setUseNormal(useNormal);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (blendFilter != null) {
            blendFilter.destroy();
        }
        if (normalFilter != null) {
            normalFilter.destroy();
        }
    }
}
