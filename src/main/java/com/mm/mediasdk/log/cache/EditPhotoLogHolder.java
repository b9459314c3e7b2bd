/*
 * Lazily creates a shared EditPhotoLogData on the first getLogData call and returns that same
 * instance afterwards.
 */
package com.mm.mediasdk.log.cache;

public final class EditPhotoLogHolder {

    public static EditPhotoLogData logData;

    public static EditPhotoLogData getLogData() {
        if (logData == null) {
            logData = new EditPhotoLogData();
        }
        return logData;
    }

}
