package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo camera's eye-enlarging warp: keeps the eye scale; warps nothing.
 */
public class BigEyeFilter extends BasicFilter {
    private float eyeScale;

    public void setEyeScale(float eyeScale) {
        this.eyeScale = eyeScale;
    }

    public float getEyeScale() {
        return eyeScale;
    }
}
