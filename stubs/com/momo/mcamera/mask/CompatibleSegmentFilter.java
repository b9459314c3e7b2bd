package com.momo.mcamera.mask;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo camera's person segmentation filter: keeps the CV info of the frame;
 * segments nothing.
 */
public class CompatibleSegmentFilter extends BasicFilter implements FaceDetectInterface {
    private MMCVInfo mmcvInfo;

    @Override
    public void setMMCVInfo(MMCVInfo info) {
        this.mmcvInfo = info;
    }

    public MMCVInfo getMMCVInfo() {
        return mmcvInfo;
    }
}
