package com.core.glcore.util;

/**
 * Stand-in for the GL core's face-rig handler: what FacerigHelper asks for the face-rig,
 * face-alignment and face-detection model bytes, and tells when it stops.
 */
public interface FaceRigHandler {

    byte[] onLoadFaceRigModel();

    byte[] onLoadFaModel();

    byte[] onLoadFdModel();

    void onStopFaceRigModel();
}
