package com.core.glcore.util;

/**
 * Stand-in for the GL core's portrait segmentation: keeps its model and frame settings; segments
 * nothing.
 */
public final class SegmentHelper {

    private static String modelPath;
    private static int width;
    private static int height;
    private static int rotateDegree;
    private static int restoreDegree;
    private static boolean frontCamera;

    private SegmentHelper() {
    }

    public static void setModelPath(String path) {
        modelPath = path;
    }

    public static void setWidth(int w) {
        width = w;
    }

    public static void setHeight(int h) {
        height = h;
    }

    public static void setRotateDegree(int degree) {
        rotateDegree = degree;
    }

    public static void setRestoreDegree(int degree) {
        restoreDegree = degree;
    }

    public static void setIsFrontCamera(boolean front) {
        frontCamera = front;
    }

    /** Drops the model and the frame settings. */
    public static void release() {
        modelPath = null;
        width = 0;
        height = 0;
        rotateDegree = 0;
        restoreDegree = 0;
        frontCamera = false;
    }
}
