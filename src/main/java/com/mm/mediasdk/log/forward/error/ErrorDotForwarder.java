/*
 * Passes every error dot callback's type and detail straight to LogAnalyzeSwitch.logError; there
 * is no delegate to forward to.
 */
package com.mm.mediasdk.log.forward.error;

import com.immomo.moment.config.MRecorderActions;
import com.mm.mediasdk.log.LogAnalyzeSwitch;

/**
 * 转发异常打点
 */
public final class ErrorDotForwarder implements MRecorderActions.OnErrorDotDataListener {

    @Override
    public final void onError(int errType, String errDetail) {
        LogAnalyzeSwitch.logError(errType, errDetail);
    }

}
