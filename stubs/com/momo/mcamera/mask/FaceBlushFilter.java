package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo camera's blush filter: keeps its intensity; paints nothing.
 */
public class FaceBlushFilter extends BasicFilter {
    private float intensity;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }
}
