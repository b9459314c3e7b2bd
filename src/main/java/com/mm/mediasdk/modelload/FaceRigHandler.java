package com.mm.mediasdk.modelload;

import com.core.glcore.util.FacerigHelper;
import com.cosmos.mdlog.MDLog;
import com.immomo.resdownloader.manager.ModelResourceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Hands FacerigHelper the bytes of the face-rig, face-alignment and face-detection models; null
 * where a model file is missing or unreadable.
 */
public final class FaceRigHandler implements com.core.glcore.util.FaceRigHandler {

    private final CVModelLoader loader;

    public FaceRigHandler(CVModelLoader loader) {
        this.loader = loader;
    }

    @Override
    public byte[] onLoadFaceRigModel() {
        // The name is the resource key asked of ModelResourceManager; null if it is not there.
        return readModel("mmcv_android_facerigv3_model");
    }

    @Override
    public byte[] onLoadFaModel() {
        return readModel("mmcv_android_fa_model");
    }

    @Override
    public byte[] onLoadFdModel() {
        return readModel("mmcv_android_mace_fd_model");
    }

    /**
     * Only the handler that is still registered unregisters itself, so a stop from a replaced
     * handler leaves the newer one in place.
     */
    @Override
    public void onStopFaceRigModel() {
        // The face rig is done with this handler: drop it, so the loader may register a new one.
        if (FacerigHelper.getFaceRigHandler() == this) {
            FacerigHelper.unregisterFaceRigHandler();
            // Cleared only together with the unregister, so the flag and FacerigHelper stay in
            // step.
            loader.faceRigRegistered = false;
        }
    }

    /**
     * Missing and unreadable files both log an error and give null; no exception reaches the
     * caller.
     */
    private static byte[] readModel(String name) {
        File file = ModelResourceManager.getInstance().getResource(name);
        if (file == null) {
            MDLog.e("SDK_VIDEO_SDK", "model %s not found", name);
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            MDLog.e("SDK_VIDEO_SDK", "model %s unreadable: %s", name, e.getMessage());
            return null;
        }
    }
}
