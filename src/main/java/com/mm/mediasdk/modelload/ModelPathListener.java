package com.mm.mediasdk.modelload;

import java.util.List;

/**
 * Receives the paths of the CV model files once a loader has found them.
 */
public interface ModelPathListener {

    /**
     * Index 0 is the mace face-detection model, index 1 the face-alignment model.
     */
    void onFaceDetectModels(List<String> paths);

    /**
     * Each call gets one file path of the named model.
     */
    void onBodyLandmarkModel(String path);

    void onOdModel(String path);

    void onHandGestureModel(String path);

    void onMomentModel(String path);
}
