package com.momo.mcamera.dokibeauty;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

/**
 * Stand-in for the Momo camera's beauty line group: a changeable single line that passes the CV
 * info of each frame on to the members that take it.
 */
public class DokiSingleLineGroupFilter extends SingleLineGroupFilterPlus implements FaceDetectInterface {

    public DokiSingleLineGroupFilter(List<BasicFilter> filterList) {
        super(filterList);
    }

    @Override
    public void setMMCVInfo(MMCVInfo info) {
        for (BasicFilter filter : getFilters()) {
            if (filter instanceof FaceDetectInterface) {
                ((FaceDetectInterface) filter).setMMCVInfo(info);
            }
        }
    }
}
