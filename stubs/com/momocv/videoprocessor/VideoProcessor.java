package com.momocv.videoprocessor;

import com.momocv.MMFrame;

import java.io.File;

/**
 * Stand-in for the CV engine's face processor: loads its two model files by checking they exist;
 * detects no face.
 */
public class VideoProcessor {

    private boolean modelLoaded;

    /** Answers whether both the detection and the alignment model files exist. */
    public boolean LoadModel(String detectModelPath, String alignModelPath) {
        modelLoaded = new File(detectModelPath).isFile() && new File(alignModelPath).isFile();
        return modelLoaded;
    }

    /** Finds no face: the result is left empty. Answers whether the models were loaded. */
    public boolean ProcessFrame(MMFrame frame, VideoParams params, VideoInfo info) {
        info.faceCount = 0;
        info.srcWarpPoints = null;
        info.dstWarpPoints = null;
        return modelLoaded;
    }

    public void Release() {
        modelLoaded = false;
    }
}
