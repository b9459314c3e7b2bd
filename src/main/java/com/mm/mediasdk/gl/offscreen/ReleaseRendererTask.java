/*
 * When run, adds a renderer to its owner's release list, and the owner's next drawFrame destroys
 * it on the GL thread.
 */
package com.mm.mediasdk.gl.offscreen;

import project.android.imageprocessing.GLRenderer;

class ReleaseRendererTask implements Runnable {

    final OffscreenRenderer owner;
    final GLRenderer renderer;

    ReleaseRendererTask(OffscreenRenderer owner, GLRenderer renderer) {
        this.owner = owner;
        this.renderer = renderer;
    }

    public void run() {
        owner.releasedRenderers.add(renderer);
    }
}
