/*
 * No-op implementation of ModelLoadCallback, so subclasses override only the success, failure,
 * progress or dialog-close events they need.
 */
package com.mm.mediasdk.modelload;

import com.immomo.resdownloader.ModelLoadCallback;

public class ModelLoadCallbackAdapter implements ModelLoadCallback {

    @Override
    public void onSuccess() {

    }

    public void onFailed(int errorType, String errorMsg) {

    }

    public void onProcess(int size, double percent) {

    }

    public void onProcessDialogClose() {

    }
}
