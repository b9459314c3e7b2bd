package com.core.glcore.util;

import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;

/**
 * Stand-in for the GL core's body-landmark detector: keeps its model; finds no body.
 */
public final class BodyLandHelper {

    private static boolean modelType;
    private static String modelPath;

    private BodyLandHelper() {
    }

    public static void setModelTypeAndPath(boolean type, String path) {
        modelType = type;
        modelPath = path;
    }

    /** Finds no body: the landmark result stays empty. */
    public static void process(MMFrameInfo frame, MMParamsInfo params, BodyLandmarkPostInfo info) {
    }

    /** Drops the model. */
    public static void release() {
        modelType = false;
        modelPath = null;
    }
}
