/*
 * Group filter that combines a bitmap with the frame with the help of segmentation. The segment,
 * dodge and bitmap filters are initial filters, and the segment output is blurred. A
 * FaceBlendFilter takes the dodge result, the bitmap texture and the blurred map in slots 0, 1 and
 * 2 to produce the group output. The dodge and bitmap filters share the bitmap, and each MMCVInfo
 * goes to the segment and blend filters.
 */
package com.mm.mediasdk.filters;

import android.graphics.Bitmap;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;
import com.momo.mcamera.mask.CompatibleSegmentFilter;

import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.filter.processing.fdk.FDKGaussianBlurFilter;

/**
 * Bitmap + FaceDetect
 */
public final class FaceSegmentGroupFilter extends GroupFilter implements FaceDetectInterface {
    private CompatibleSegmentFilter segmentFilter;
    private FDKGaussianBlurFilter blurFilter;
    private DodgeBlendFilter maskFilter;
    private FaceBlendFilter blendFilter;
    private Bitmap bitmap;

    private BitmapTextureFilter bitmapFilter;

    /**
     * Read only at construction, as the dodge filter's intensity.
     */
    private float blurRatio = 0.2f;

    public FaceSegmentGroupFilter() {
        initFilters(null);
    }

    public FaceSegmentGroupFilter(Bitmap bmp) {
        initFilters(bmp);
    }

    private void initFilters(Bitmap sticker) {
        bitmapFilter = new BitmapTextureFilter();

        segmentFilter = new CompatibleSegmentFilter();
        blurFilter = new FDKGaussianBlurFilter(0.f);
        maskFilter = new DodgeBlendFilter();
        maskFilter.intensity = blurRatio;

        blendFilter = new FaceBlendFilter();

        segmentFilter.addTarget(blurFilter);

        bitmapFilter.addTarget(blendFilter);
        blurFilter.addTarget(blendFilter);
        maskFilter.addTarget(blendFilter);

        blendFilter.addTarget(this);

        blendFilter.registerFilterLocation(maskFilter, 0);
        blendFilter.registerFilterLocation(bitmapFilter, 1);
        blendFilter.registerFilterLocation(blurFilter, 2);

        registerInitialFilter(segmentFilter);
        registerInitialFilter(maskFilter);
        registerInitialFilter(bitmapFilter);

        registerFilter(blurFilter);
        registerTerminalFilter(blendFilter);

        if (sticker != null) {
            setBitmap(sticker);
        }
    }

    public void setBitmap(Bitmap sticker) {
        // Passing null makes the bitmap filter fall back to forwarding the incoming frame.
        bitmap = sticker;
        if (maskFilter != null) {
            maskFilter.setMaskBitmap(bitmap);
        }
        if (bitmapFilter != null) {
            bitmapFilter.bitmap = bitmap;
        }
    }

    @Override
    public void setRenderSize(int width, int height) {
        super.setRenderSize(width, height);
        // Blur size tracks render width: a 1280-pixel-wide render gives 1280 / 50 = 25.6.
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
        // Only this group's reference is dropped; the bitmap itself is not recycled.
        bitmap = null;
        super.destroy();
    }
}
