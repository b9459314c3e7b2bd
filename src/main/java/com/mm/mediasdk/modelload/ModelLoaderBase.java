package com.mm.mediasdk.modelload;

import com.immomo.resdownloader.ModelLoadCallback;

/**
 * Base of the model loaders: holds the listener that receives the model paths; a loader clears it
 * on release.
 */
public abstract class ModelLoaderBase {

    /**
     * Not final: release sets it to null, so code running after release must not expect a
     * listener.
     */
    protected ModelPathListener listener;

    protected ModelLoaderBase(ModelPathListener listener) {
        this.listener = listener;
    }

    public abstract void loadBodyLandmarkModel();

    public abstract void loadFaceDetectModels();

    public abstract void loadOdModel();

    public abstract void loadHandGestureModel();

    public abstract void loadMomentModel();

    public abstract void loadFaceRigModel();

    public abstract void loadFaceDetectModelsAsync(ModelLoadCallback callback);

    public abstract void release();
}
