package com.mm.mediasdk.mask_mode_operator;

import com.momo.mcamera.mask.MaskModel;

/**
 * Adds and clears the recorder's sticker mask models; takes the place of the deprecated
 * IMultiRecorder.addMaskModel and clearMaskModel.
 */
public interface IRecorderMaskModelOperator {

    /**
     * Returns the sticker filter's own result.
     */
    boolean addMaskModel(MaskModel model);

    void clearMaskModel();
}
