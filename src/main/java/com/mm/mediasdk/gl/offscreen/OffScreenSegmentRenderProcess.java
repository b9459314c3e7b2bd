/*
 * Runs a bitmap through a segmentation-aware filter group on an offscreen GL thread and returns
 * the result as a bitmap. init builds the chain from bitmap texture through CVInfoLineGroupFilter
 * to OffscreenFrameTarget on a new OffscreenRenderer, converts the bitmap to RGB frame data
 * wrapped in an MMCVInfo, and sets the static SegmentHelper to its size with zero rotation. Before
 * every frame the render-status listener pushes that MMCVInfo into the group. switchInnerFilter
 * replaces the group's end filter, and capture queues a task that arms a pixel readback. init must
 * come before the other calls, which dereference the renderer and the filter group.
 */
package com.mm.mediasdk.gl.offscreen;

import android.graphics.Bitmap;

import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.util.SegmentHelper;
import com.immomo.resdownloader.manager.ModelResourceManager;
import com.mm.mediasdk.filters.CVInfoLineGroupFilter;
import com.mm.mediasdk.utils.ImageUtil;
import com.mm.mmutil.FileUtil;
import com.momo.mcamera.dokibeauty.DokiSingleLineGroupFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

public final class OffScreenSegmentRenderProcess implements IOffScreenSegmentRenderProcess {

    private BasicFilter innerFilter;
    private OffscreenRenderer renderer;
    private DokiSingleLineGroupFilter filterGroup;

    private MMCVInfo cvInfo;
    private byte[] frameData;

    public final void init(Bitmap sourceBitmap) {
        // A second init first tears down the renderer of the first.
        release();
        renderer = new OffscreenRenderer(sourceBitmap.getWidth(), sourceBitmap.getHeight());

        final BitmapTextureRenderer textureRenderer = new BitmapTextureRenderer(renderer, sourceBitmap);
        List<BasicFilter> filters = new ArrayList<>();
        // The group starts with no filters; filters enter it only through switchInnerFilter.
        filterGroup = new CVInfoLineGroupFilter(filters);
        textureRenderer.addTarget(filterGroup);

        renderer.addRenderer(textureRenderer);

        OffscreenFrameTarget frameTarget = new OffscreenFrameTarget(renderer);

        filterGroup.addTarget(frameTarget);
        // start decides readiness from whether renderers is non-empty, so addRenderer has to come
        // before start, as it does here.
        renderer.start();
        renderer.requestRender();
        // onBeforeRender skips while cvInfo is still null, which is the case on a first init until
        // the block below assigns it.
        renderer.renderStatusListener = new OffscreenRenderer.OnRenderStatusListener() {
            public void onBeforeRender() {
                if (filterGroup != null && cvInfo != null) {
                    filterGroup.setMMCVInfo(cvInfo);
                }
            }

            public void onAfterRender() {
            }
        };

        // Frame data is computed from each init's bitmap.
        frameData = ImageUtil.bitmap2RGB(sourceBitmap);

        MMCVInfo info = new MMCVInfo();
        info.setFrontCamera(false);
        info.setCameraDegree(0);
        info.setRestoreDegree(0);
        info.setFrameData(frameData);
        info.setWidth(sourceBitmap.getWidth());
        info.setHeight(sourceBitmap.getHeight());
        // The first init keeps the new object; later inits update the existing one in place, so
        // settings made on it elsewhere stay.
        if (cvInfo == null) {
            cvInfo = info;
        } else {
            // On reinit the warp points, the frame data and its size are refreshed.
            cvInfo.dstWarpPoints = info.dstWarpPoints;
            cvInfo.srcWarpPoints = info.srcWarpPoints;
            cvInfo.setFrameData(frameData);
            cvInfo.setWidth(sourceBitmap.getWidth());
            cvInfo.setHeight(sourceBitmap.getHeight());
        }

        File modelFile;
        // The segmentation model path is set only when the resource manager returns a file that
        // passes isValidFile; otherwise SegmentHelper keeps whatever path it already had.
        if ((modelFile = ModelResourceManager.getInstance().getResource("mmcv_android_mace_moment_sg_model")) != null && FileUtil.isValidFile(modelFile)) {
            SegmentHelper.setModelPath(modelFile.getAbsolutePath());
        }

        // These are static settings shared by every user of SegmentHelper, so the size from the
        // latest init is the one in effect.
        SegmentHelper.setWidth(sourceBitmap.getWidth());
        SegmentHelper.setHeight(sourceBitmap.getHeight());
        SegmentHelper.setRotateDegree(0);
        SegmentHelper.setRestoreDegree(0);
        SegmentHelper.setIsFrontCamera(false);
        cvInfo.setVideoMode(false);
        if (renderer != null) {
            renderer.requestRender();
        }

    }

    public final void capture(OffscreenRenderer.OnCaptureFrameListener captureFrameListener) {
        // The task runs on the GL thread when drawFrame drains taskQueue before drawing, so the
        // readback armed here sees the frame drawn in that same pass.
        Runnable captureTask = new Runnable() {
            public final void run() {
                renderer.captureListener = captureFrameListener;
                renderer.captureRequested = true;
                renderer.requestRender();
            }
        };
        // Locks the queue just as drainTasks does, so the add cannot interleave with a drain in
        // progress.
        synchronized(renderer.taskQueue) {
            renderer.taskQueue.add(captureTask);
        }

        renderer.requestRender();
    }

    public final void switchInnerFilter(BasicFilter filter) {
        // Only one inner filter is kept: the previous one is taken out of the line before the new
        // one is appended at the end.
        if (innerFilter != null) {
            filterGroup.removeFilterFromLine(innerFilter);
        }

        innerFilter = filter;
        filterGroup.addEndFilter(innerFilter);
        if (renderer != null) {
            renderer.requestRender();
        }

    }

    public final void release() {
        // Before init this does nothing; the renderer's teardown is queued by
        // OffscreenRenderer.destroy, not run here.
        if (renderer != null) {
            renderer.destroy();
        }

    }
}
