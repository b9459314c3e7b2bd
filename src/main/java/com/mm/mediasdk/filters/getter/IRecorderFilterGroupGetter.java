package com.mm.mediasdk.filters.getter;

import com.mm.mediasdk.filters.operator.IRecorderRootFilterOperator;

import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

/**
 * Gives access to the recorder's filter line groups and to the operator over its root group.
 */
public interface IRecorderFilterGroupGetter {

    /**
     * isEnableBeautyFaceAdjust in MultiRecorderImpl returns false when this is null.
     */
    SingleLineGroupFilterPlus getFaceBeautySingleLineGroup();

    SingleLineGroupFilterPlus getSplitSingleLineGroup();

    SingleLineGroupFilterPlus getStickerSingleLineGroup();

    IRecorderRootFilterOperator getRootFilterOperator();
}
