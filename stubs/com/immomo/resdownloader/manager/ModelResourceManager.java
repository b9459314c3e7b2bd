package com.immomo.resdownloader.manager;

import java.io.File;

/**
 * Replacement for the resource downloader's model manager: a model is the file named exactly like
 * the model (e.g. {@code mmcv_android_fa_model}) in the folder that the system property
 * {@value #MODEL_DIR_PROPERTY} names. Nothing is downloaded.
 */
public final class ModelResourceManager {

    public static final String MODEL_DIR_PROPERTY = "mediasdk.model.dir";

    private static final ModelResourceManager INSTANCE = new ModelResourceManager();

    private ModelResourceManager() {
    }

    public static ModelResourceManager getInstance() {
        return INSTANCE;
    }

    /** The model's file, or null where the folder is not set or holds no such file. */
    public File getResource(String name) {
        String dir = System.getProperty(MODEL_DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            return null;
        }
        File file = new File(dir, name);
        return file.isFile() ? file : null;
    }

    /** As getResource: with no downloader, a missing model stays missing. */
    public File getResourceThenLoad(String name) {
        return getResource(name);
    }
}
