/*
 * Resolves computer-vision model files and hands their absolute paths to the inherited listener.
 * Each load method returns early when CV support is off or no listener is set. Otherwise it asks
 * CVCenter to prepare one detector id, and in the callback it checks that the result for that id
 * is true and that ModelResourceManager has the file on disk before notifying the listener.
 * Face-rig loading registers a FaceRigHandler with FacerigHelper instead, with faceRigRegistered
 * keeping it to one pending preparation. release clears the listener so late callbacks do nothing.
 */
package com.mm.mediasdk.modelload;

import com.core.glcore.config.MediaModuleGlobalConfig;
import com.core.glcore.util.FacerigHelper;
import com.cosmos.mdlog.MDLog;
import com.immomo.cvcenter.CVCenter;
import com.immomo.resdownloader.ModelLoadCallback;
import com.immomo.resdownloader.manager.ModelResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CVModelLoader extends ModelLoaderBase {

    /**
     * True while a face-rig preparation is pending or a handler is registered, so repeated calls
     * do not queue more preparations.
     */
    boolean faceRigRegistered;

    public CVModelLoader(ModelPathListener listener) {
        super(listener);
    }

    @Override
    public final void loadBodyLandmarkModel() {
        if (isUnavailable()) {
            return;
        }
        CVCenter.getInstance().prepareDetector( data-> {
            // The listener is checked again inside the callback because release may have nulled it
            // while preparation ran. A missing file is skipped without a log.
            if (listener != null && data.get(5) ){
                File modelPath = ModelResourceManager.getInstance().getResource("mmcv_android_bodylandmark_model");
                if (modelPath != null && modelPath.exists()){
                    listener.onBodyLandmarkModel(modelPath.getAbsolutePath());
                }
            }
        }, new int[]{5});
    }

    @Override
    public final void loadFaceDetectModels() {
        if (isUnavailable()) {
            return;
        }
        CVCenter.getInstance().prepareDetector( data-> {
            if (listener != null && data.get(12) ){
                File fa = ModelResourceManager.getInstance().getResource("mmcv_android_fa_model");
                File mace = ModelResourceManager.getInstance().getResource("mmcv_android_mace_fd_model");
                // Both face models are required; if either is absent nothing is delivered and only
                // an error is logged.
                if (mace == null || !mace.exists() || fa == null || !fa.exists()){
                    MDLog.e("SDK_VIDEO_SDK", "MMCV模型加载失败");
                }else {
                    List<String> path = new ArrayList<String>();
                    // Fixed order, the same as in loadFaceDetectModelsAsync: the mace detection
                    // model at index 0 and the fa model at index 1.
                    path.add(0, mace.getAbsolutePath());
                    path.add(1, fa.getAbsolutePath());
                    listener.onFaceDetectModels(path);
                }
            }
        }, new int[]{12});
    }

    @Override
    public final void loadOdModel() {
        if (isUnavailable()) {
            return;
        }
        CVCenter.getInstance().prepareDetector( data-> {
            if (listener != null && data.get(2) ){
                File modelPath = ModelResourceManager.getInstance().getResource("mmcv_android_od_model");
                if (modelPath != null && modelPath.exists()){
                    listener.onOdModel(modelPath.getAbsolutePath());
                }
            }
        }, new int[]{2});
    }

    @Override
    public final void loadHandGestureModel() {
        if (isUnavailable()) {
            return;
        }
        CVCenter.getInstance().prepareDetector( data-> {
            if (listener != null && data.get(10) ){
                File modelPath = ModelResourceManager.getInstance().getResource("mmcv_android_handgesture_model");
                if (modelPath != null && modelPath.exists()){
                    listener.onHandGestureModel(modelPath.getAbsolutePath());
                }
            }
        }, new int[]{10});
    }

    @Override
    public final void loadMomentModel() {
        if (isUnavailable()) {
            return;
        }

        CVCenter.getInstance().prepareDetector( data-> {
            if (listener != null && data.get(3) ){
                File modelPath = ModelResourceManager.getInstance().getResource("mmcv_android_mace_moment_sg_model");
                if (modelPath != null && modelPath.exists()){
                    listener.onMomentModel(modelPath.getAbsolutePath());
                }
            }

        }, new int[]{3});

    }

    @Override
    public final void loadFaceRigModel() {
        if (isUnavailable()) {
            return;
        }
        if (faceRigRegistered) {
            return;
        }
        // Set before the asynchronous call so a second call made while preparation runs returns
        // early.
        faceRigRegistered = true;
        CVCenter.getInstance().prepareDetector( data-> {
                if (listener != null && data.get(9) ) {
                    File modelPath = ModelResourceManager.getInstance().getResource("mmcv_android_facerigv3_model");
                    if (modelPath != null && modelPath.exists()) {
                        // The handler is given this loader; release unregisters it.
                        FacerigHelper.registerFaceRigHandler(new FaceRigHandler(CVModelLoader.this));
                        faceRigRegistered = true;
                        return;
                    }
                }
                // Any failed precondition allows a later retry
                faceRigRegistered = false;
        }, new int[]{9});


    }

    /**
     * Unlike loadFaceDetectModels, this uses files already on disk at once and notifies the
     * caller's thread directly. Only when either file is missing does it prepare detector 12 and
     * look the files up again in the callback. The callback is only ever told of success: on
     * failure this method logs or returns without calling it.
     */
    @Override
    public final void loadFaceDetectModelsAsync(ModelLoadCallback callback) {
        if (isUnavailable()) {
            return;
        }
        File fa = ModelResourceManager.getInstance().getResource("mmcv_android_fa_model");
        File mace = ModelResourceManager.getInstance().getResource("mmcv_android_mace_fd_model");

        List<String> path = new ArrayList<String>();
        if (mace == null || !mace.exists() || fa == null || !fa.exists()){
            CVCenter.getInstance().prepareDetector( data-> {
                if (listener != null) {
                    File fa2 = ModelResourceManager.getInstance().getResource("mmcv_android_fa_model");
                    File mace2 = ModelResourceManager.getInstance().getResource("mmcv_android_mace_fd_model");

                    if (mace2 != null && mace2.exists() && fa2 != null && fa2.exists()){
                        // The list is created outside the callback and filled only here, in the
                        // same mace-then-fa order.
                        path.add(0, mace2.getAbsolutePath());
                        path.add(1, fa2.getAbsolutePath());
                        listener.onFaceDetectModels(path);
                        if (callback != null) {
                            callback.onSuccess();
                        }

                    }else {
                        MDLog.e("SDK_VIDEO_SDK", "MMCV模型加载失败");
                    }
                }

            }, new int[]{12});
        }else {
            path.add(0, mace.getAbsolutePath());
            path.add(1, fa.getAbsolutePath());
            // The listener is non-null here because isUnavailable just checked it.
            this.listener.onFaceDetectModels(path);
            if (callback != null) {
                callback.onSuccess();
            }
        }

    }

    @Override
    public final void release() {
        // With the listener null, any prepareDetector callback still pending delivers nothing, and
        // a pending face-rig callback resets faceRigRegistered to false.
        listener = null;
        FacerigHelper.unregisterFaceRigHandler();
        faceRigRegistered = false;
    }

    private boolean isUnavailable() {
        // True when CV support is off globally or no listener is attached.
        if (MediaModuleGlobalConfig.hasCV() && listener != null) {
            return false;
        }
        return true;
    }

}
