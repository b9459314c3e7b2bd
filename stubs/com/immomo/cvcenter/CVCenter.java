package com.immomo.cvcenter;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.immomo.resdownloader.manager.ModelResourceManager;

/**
 * Stand-in for Momo's CV centre: starts once it has a context, and reports a detector type ready
 * when the model files it needs are in the model folder (see ModelResourceManager).
 */
public final class CVCenter {

    /** Told whether the CV centre started. */
    public interface OnInitListener {
        void onInitFinished(boolean started);
    }

    /** Gets, for each requested detector type, whether it is ready. */
    public interface OnPrepareListener {
        void onPrepared(SparseBooleanArray ready);
    }

    private static final CVCenter INSTANCE = new CVCenter();

    private CVCenter() {
    }

    public static CVCenter getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OnInitListener listener) {
        if (listener != null) {
            listener.onInitFinished(context != null);
        }
    }

    /** Marks each type ready or not and calls the listener (if any) at once. */
    public void prepareDetector(OnPrepareListener listener, int[] types) {
        SparseBooleanArray ready = new SparseBooleanArray();
        for (int type : types) {
            ready.put(type, modelsPresent(modelsOf(type)));
        }
        if (listener != null) {
            listener.onPrepared(ready);
        }
    }

    /** The model files that a detector type needs; none for an unknown type. */
    private static String[] modelsOf(int type) {
        switch (type) {
            case 12:
                return new String[]{"mmcv_android_fa_model", "mmcv_android_mace_fd_model"};
            case 5:
                return new String[]{"mmcv_android_bodylandmark_model"};
            case 2:
                return new String[]{"mmcv_android_od_model"};
            case 10:
                return new String[]{"mmcv_android_handgesture_model"};
            case 3:
                return new String[]{"mmcv_android_mace_moment_sg_model"};
            case 9:
                return new String[]{"mmcv_android_facerigv3_model"};
            default:
                return null;
        }
    }

    private static boolean modelsPresent(String[] names) {
        if (names == null) {
            return false;
        }
        for (String name : names) {
            if (ModelResourceManager.getInstance().getResource(name) == null) {
                return false;
            }
        }
        return true;
    }
}
