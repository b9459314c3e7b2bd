/*
 * Forwards the recorder's finishing callbacks to an optional delegate, skipping them when the
 * delegate is null. Only onRecordFinished adds a LogAnalyzeSwitch call, so finishing progress and
 * finish errors are passed on but not logged here.
 */
package com.mm.mediasdk.log.forward;

import com.immomo.moment.config.MRecorderActions;
import com.mm.mediasdk.log.LogAnalyzeSwitch;

/**
 * 转发录制结束回调，录制完成时记录日志
 */
public final class RecordFinishedForwarder implements MRecorderActions.OnRecordFinishedListener {

    private final MRecorderActions.OnRecordFinishedListener delegate;

    public RecordFinishedForwarder(MRecorderActions.OnRecordFinishedListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onFinishingProgress(int progress) {
        if (delegate != null) {
            delegate.onFinishingProgress(progress);
        }
    }

    @Override
    public final void onRecordFinished() {
        if (delegate != null) {
            delegate.onRecordFinished();
        }
        // Runs after the delegate returns, and runs even when no delegate was given.
        LogAnalyzeSwitch.logRecordFinished();
    }

    @Override
    public final void onFinishError(String errMsg) {
        if (delegate != null) {
            delegate.onFinishError(errMsg);
        }
    }

}
