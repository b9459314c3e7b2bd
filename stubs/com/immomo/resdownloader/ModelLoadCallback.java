package com.immomo.resdownloader;

/**
 * Stand-in for the resource downloader's model-load callback: the events of loading a model.
 */
public interface ModelLoadCallback {

    void onSuccess();

    void onFailed(int errorType, String errorMsg);

    void onProcess(int size, double percent);

    void onProcessDialogClose();
}
