/*
 * Group filter that blends a caller-supplied filter's output with the unmodified frame. It feeds a
 * FaceBlendFilter the original frame, the supplied filter's result and a blurred segmentation map.
 * The segment, pass-through and supplied filters are initial filters, and the blend filter is
 * terminal. Blur size follows render width, and each MMCVInfo goes to the segment and blend
 * filters.
 */
package com.mm.mediasdk.filters;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;
import com.momo.mcamera.mask.CompatibleSegmentFilter;
import com.momo.mcamera.mask.NormalFilter;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.filter.processing.fdk.FDKGaussianBlurFilter;

/**
 * 没有贴纸的模糊效果
 */
public final class SegmentBlurGroupFilter extends GroupFilter implements FaceDetectInterface {
    private CompatibleSegmentFilter segmentFilter;
    private FDKGaussianBlurFilter blurFilter;
    private FaceBlendFilter blendFilter;

    public SegmentBlurGroupFilter(BasicFilter filter) {
        segmentFilter = new CompatibleSegmentFilter();
        // Pass-through copy of the frame, registered first with the blend filter.
        NormalFilter originFilter = new NormalFilter();

        blurFilter = new FDKGaussianBlurFilter(0.f);
        blendFilter = new FaceBlendFilter();

        segmentFilter.addTarget(blurFilter);
        blurFilter.addTarget(blendFilter);

        filter.addTarget(blendFilter);
        originFilter.addTarget(blendFilter);

        blendFilter.addTarget(this);

        blendFilter.registerFilterLocation(originFilter);
        blendFilter.registerFilterLocation(filter);
        // The blur map is registered last, matching the slot 2 that FaceSegmentGroupFilter assigns
        // it explicitly.
        blendFilter.registerFilterLocation(blurFilter);

        registerInitialFilter(segmentFilter);
        registerInitialFilter(originFilter);
        registerInitialFilter(filter);

        registerFilter(originFilter);
        registerFilter(blendFilter);
        registerFilter(filter);
        registerFilter(segmentFilter);

        registerFilter(blurFilter);
        registerTerminalFilter(blendFilter);
    }

    @Override
    public void setRenderSize(int width, int height) {
        super.setRenderSize(width, height);
        // A 720-pixel-wide render gives a blur size of 720 / 50 = 14.4.
        blurFilter.setBlurSize(getWidth() * 1.f / 50);
    }

    @Override
    public void setMMCVInfo(MMCVInfo cvInfo) {
        if (segmentFilter != null) {
            segmentFilter.setMMCVInfo(cvInfo);
        }
        if (blendFilter != null) {
            blendFilter.setMMCVInfo(cvInfo);
        }
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
    }
}
