/*
 * Passes mask-model adds and clears straight to the StickerAdjustFilter given at construction and
 * keeps no state of its own. addMaskModel's result is the filter's own result, and a null filter
 * fails on first use.
 */
package com.mm.mediasdk.mask_mode_operator.impl;

import com.mm.mediasdk.mask_mode_operator.IRecorderMaskModelOperator;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.StickerAdjustFilter;

/**
 * Mask model operator over the recorder's sticker filter.
 */
public final class RecorderMaskModelOperator implements IRecorderMaskModelOperator {

    private final StickerAdjustFilter stickerFilter;

    public RecorderMaskModelOperator(StickerAdjustFilter stickerFilter) {
        this.stickerFilter = stickerFilter;
    }

    @Override
    public boolean addMaskModel(MaskModel model) {
        return stickerFilter.addMaskModel(model);
    }

    @Override
    public void clearMaskModel() {
        stickerFilter.clearMaskModel();
    }
}
