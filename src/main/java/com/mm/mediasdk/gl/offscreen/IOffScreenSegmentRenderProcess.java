/*
 * Contract for an offscreen pass over one bitmap: init with the source, swap the final filter,
 * capture the rendered result, then release.
 */
package com.mm.mediasdk.gl.offscreen;

import android.graphics.Bitmap;

import project.android.imageprocessing.filter.BasicFilter;

public interface IOffScreenSegmentRenderProcess {
    public void init(Bitmap sourceBitmap);

    public void capture(OffscreenRenderer.OnCaptureFrameListener captureFrameListener);

    public void switchInnerFilter(BasicFilter filter);

    public void release();
}
