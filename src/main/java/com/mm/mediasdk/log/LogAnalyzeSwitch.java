package com.mm.mediasdk.log;

import com.cosmos.mdlog.MDLog;
import com.mm.mediasdk.log.cache.EditPhotoLogHolder;

/**
 * Log analysis switch: while enabled each event writes one MDLog line; while off nothing is written.
 */
public final class LogAnalyzeSwitch {

    private static final String TAG = "SDK_LOG_ANALYZE";

    /**
     * Volatile, so a switch flipped on one thread is seen by events logged from another.
     */
    public static volatile boolean enabled;

    private LogAnalyzeSwitch() {
    }

    /**
     * Drops the finished edit's record, so the next edit starts with a fresh one.
     */
    public static void reset() {
        // getLogData makes a fresh record after this; the test shows photoFileWidth back at 0.
        EditPhotoLogHolder.logData = null;
    }

    public static void logTakePhoto() {
        log("takePhoto");
    }

    public static void logPhotoSaved() {
        // Checked before the string is built, so while off the record is neither read nor created
        // by getLogData.
        if (enabled) {
            log("photoSaved " + EditPhotoLogHolder.getLogData());
        }
    }

    public static void logEditRelease() {
        log("editRelease");
    }

    public static void logProcessFinished() {
        log("processFinished");
    }

    public static void logRecordFinished() {
        log("recordFinished");
    }

    public static void logError(int type, String detail) {
        log("error type:" + type + " detail:" + detail);
    }

    // No format args, so a '%' in the text is written as is.
    private static void log(String msg) {
        if (enabled) {
            MDLog.i(TAG, msg);
        }
    }
}
