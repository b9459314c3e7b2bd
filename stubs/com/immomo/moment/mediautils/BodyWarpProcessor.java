package com.immomo.moment.mediautils;

import com.core.glcore.cv.MMCVInfo;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;

/**
 * Stand-in for the media engine's body-warp processor: keeps its warp parameters; with no body in
 * the landmarks it gives no body warp.
 */
public class BodyWarpProcessor {

    private float bodyWidth;
    private float bodyDefault;
    private float legLength;
    private boolean gradualSwitch;

    public void setBodyWarpParam(float bodyWidth, float bodyDefault, float legLength) {
        this.bodyWidth = bodyWidth;
        this.bodyDefault = bodyDefault;
        this.legLength = legLength;
    }

    public void openGradualSwitch(boolean open) {
        gradualSwitch = open;
    }

    /** Finds no body in the landmarks, so the frame gets no body warp. */
    public void processBodyWarp(MMCVInfo info, int width, int height, int rotateDegree, int restoreDegree,
                                boolean frontCamera, BodyLandmarkPostInfo landmarks) {
        info.setBodyWarpInfo(null);
    }

    /** Drops the warp parameters. */
    public void release() {
        bodyWidth = 0;
        bodyDefault = 0;
        legLength = 0;
        gradualSwitch = false;
    }
}
