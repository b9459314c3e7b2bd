package com.mm.mediasdk.cv;

import com.cosmos.mdlog.MDLog;
import com.immomo.cvcenter.CVCenter;

/**
 * Logs whether the CV centre started for the app id it was initialised with.
 */
public final class CVCenterInitListener implements CVCenter.OnInitListener {

    /**
     * Used only to tell the log lines of different apps apart.
     */
    private final String appId;

    public CVCenterInitListener(String appid) {
        this.appId = appid;
    }

    @Override
    public void onInitFinished(boolean started) {
        // A failed start is only logged; nothing else reacts to it here.
        if (started) {
            MDLog.i("CVCenter", "CV center started for app %s", appId);
        } else {
            MDLog.e("CVCenter", "CV center failed to start for app %s", appId);
        }
    }
}
