package com.core.glcore.cv;

import com.momocv.videoprocessor.VideoParams;

/**
 * Stand-in for the GL core's detection parameters of one detector type: fills the CV engine's
 * parameters that it wraps.
 */
public class MMParamsInfo {

    private final VideoParams params = new VideoParams();

    public MMParamsInfo(int type) {
        params.type = type;
    }

    public VideoParams getParams() {
        return params;
    }

    public void setRotateDegree(int degree) {
        params.rotateDegree = degree;
    }

    public void setRestoreDegree(int degree) {
        params.restoreDegree = degree;
    }

    public void setFlipedShow(boolean fliped) {
        params.flipedShow = fliped;
    }

    public void setBeautySwitch(boolean on) {
        params.beautySwitch = on;
    }

    public void setSkinSwitch(boolean on) {
        params.skinSwitch = on;
    }

    public void setDetect_single_frame(boolean single) {
        params.detectSingleFrame = single;
    }

    public void setAsynchronousFaceDetect(boolean async) {
        params.asynchronousFaceDetect = async;
    }

    public void setWarpType(int warpType) {
        params.warpType = warpType;
    }

    public void setWarpLevel1(float level) {
        params.warpLevel1 = level;
    }

    public void setWarpLevel2(float level) {
        params.warpLevel2 = level;
    }

    public void setFaceDetectDebugOn(boolean on) {
        params.faceDetectDebugOn = on;
    }

    public void setUse_npd(boolean use) {
        params.useNpd = use;
    }

    public void setUseTracking(boolean use) {
        params.useTracking = use;
    }

    public void setBodyLandDetectSingleFrame(boolean single) {
        params.bodyLandDetectSingleFrame = single;
    }
}
