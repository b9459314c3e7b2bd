package com.core.glcore.cv;

/**
 * Stand-in for the GL core's face-detection hook: a filter that takes the CV result of a frame.
 */
public interface FaceDetectInterface {

    void setMMCVInfo(MMCVInfo info);
}
