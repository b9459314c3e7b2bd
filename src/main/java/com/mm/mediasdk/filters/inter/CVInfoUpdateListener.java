package com.mm.mediasdk.filters.inter;

import com.core.glcore.cv.MMCVInfo;

/**
 * Called with the CV info (faces, body, segmentation) of each frame the root group receives.
 */
public interface CVInfoUpdateListener {

    /**
     * Runs once for every frame, so its cost is paid on each one.
     */
    void onCVInfoUpdate(MMCVInfo info);
}
