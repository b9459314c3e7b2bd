package com.core.glcore.cv;

import com.momocv.videoprocessor.VideoInfo;

/**
 * Stand-in for the GL core's CV result of a frame: keeps the frame it describes and the warp
 * points taken from the detector's result; finds no face unless the result holds some.
 */
public class MMCVInfo {

    public float[] srcWarpPoints;
    public float[] dstWarpPoints;

    private final VideoInfo videoInfo = new VideoInfo();
    private int maxFaceCnt;
    private boolean frontCamera;
    private int cameraDegree;
    private int restoreDegree;
    private byte[] frameData;
    private int width;
    private int height;
    private boolean videoMode = true;
    private float[] bodyWarpInfo;

    /** The detector's result, which VideoProcessor.ProcessFrame fills. */
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /** Takes the face count and the warp points from the detector's result. */
    public void adjustMMCVInfo(int warpType) {
        maxFaceCnt = videoInfo.faceCount;
        srcWarpPoints = videoInfo.srcWarpPoints;
        dstWarpPoints = videoInfo.dstWarpPoints;
    }

    public int getMaxFaceCnt() {
        return maxFaceCnt;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setCameraDegree(int cameraDegree) {
        this.cameraDegree = cameraDegree;
    }

    public void setRestoreDegree(int restoreDegree) {
        this.restoreDegree = restoreDegree;
    }

    public void setFrameData(byte[] frameData) {
        this.frameData = frameData;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public float[] getBodyWarpInfo() {
        return bodyWarpInfo;
    }

    public void setBodyWarpInfo(float[] bodyWarpInfo) {
        this.bodyWarpInfo = bodyWarpInfo;
    }
}
