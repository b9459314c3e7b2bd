package com.core.glcore.util;

/**
 * Stand-in for the GL core's face-rig entry: keeps the registered handler until it is
 * unregistered.
 */
public final class FacerigHelper {

    private static volatile FaceRigHandler handler;

    private FacerigHelper() {
    }

    public static void registerFaceRigHandler(FaceRigHandler faceRigHandler) {
        handler = faceRigHandler;
    }

    public static void unregisterFaceRigHandler() {
        handler = null;
    }

    /** The registered handler, or null. */
    public static FaceRigHandler getFaceRigHandler() {
        return handler;
    }
}
