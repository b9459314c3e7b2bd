package com.momocv.videoprocessor;

/**
 * Stand-in for the CV engine's result of a frame: the faces found and their warp points.
 */
public class VideoInfo {

    public int faceCount;
    public float[] srcWarpPoints;
    public float[] dstWarpPoints;
}
