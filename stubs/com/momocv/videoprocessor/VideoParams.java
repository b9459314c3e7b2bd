package com.momocv.videoprocessor;

/**
 * Stand-in for the CV engine's detection parameters: carries the values they are given.
 */
public class VideoParams {

    public int type;
    public int rotateDegree;
    public int restoreDegree;
    public boolean flipedShow;
    public boolean beautySwitch;
    public boolean skinSwitch;
    public boolean detectSingleFrame;
    public boolean asynchronousFaceDetect;
    public int warpType;
    public float warpLevel1;
    public float warpLevel2;
    public boolean faceDetectDebugOn;
    public boolean useNpd;
    public boolean useTracking;
    public boolean bodyLandDetectSingleFrame;
}
