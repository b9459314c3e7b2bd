/*
 * Line group that fans face data out to its members. Each MMCVInfo goes to every member
 * implementing FaceDetectInterface, and each face parameter collection goes to every member
 * implementing MultipleFaceParameterInterface; other members are skipped. Neither call invokes the
 * parent group's own handling.
 */
package com.mm.mediasdk.filters;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;
import com.immomo.doki.filter.basic.MultipleFaceParameterInterface;
import com.immomo.doki.media.entity.FaceParameter;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

public final class FaceLineGroupFilter extends SingleLineGroupFilterPlus implements FaceDetectInterface, MultipleFaceParameterInterface {
    public FaceLineGroupFilter(List<BasicFilter> filterList) {
        super(filterList);
    }

    @Override
    public void setMMCVInfo(MMCVInfo cvInfo) {
        List<BasicFilter> filters = getFilters();
        // A null filter list makes the call do nothing.
        if (filters != null) {
            for (BasicFilter f : filters) {
                if (f instanceof FaceDetectInterface) {
                    ((FaceDetectInterface) f).setMMCVInfo(cvInfo);
                }
            }
        }
    }

    @Override
    public void setFaceParameters(@NotNull Collection<FaceParameter> collection) {
        List<BasicFilter> filters = getFilters();
        // Every matching member receives the same collection object.
        if (filters != null) {
            for (BasicFilter f : filters) {
                if (f instanceof MultipleFaceParameterInterface) {
                    ((MultipleFaceParameterInterface) f).setFaceParameters(collection);
                }
            }
        }
    }
}
