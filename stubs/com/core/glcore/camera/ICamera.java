package com.core.glcore.camera;

/**
 * Stand-in for the GL core's camera interface: only its camera-set callback is used.
 */
public interface ICamera {

    /** Called each time the recorder has opened a camera. */
    interface onCameraSetListener {
        void onCameraSet(boolean isFrontCamera);
    }
}
