/*
 * Wraps an optional process-progress listener and passes each progress and finish callback through
 * to it when one is present. On finishing, it also reports to LogAnalyzeSwitch. That log call runs
 * after the delegate returns, and it runs even when the delegate is null.
 */
package com.mm.mediasdk.log.forward;

import com.immomo.moment.config.MRecorderActions;
import com.mm.mediasdk.log.LogAnalyzeSwitch;

/**
 * 用于合成视频进度监听
 */
public final class ProcessProgressForwarder implements MRecorderActions.OnProcessProgressListener {

    private final MRecorderActions.OnProcessProgressListener delegate;

    public ProcessProgressForwarder(MRecorderActions.OnProcessProgressListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onProcessProgress(float progress) {
        if (delegate != null) {
            delegate.onProcessProgress(progress);
        }
    }

    @Override
    public final void onProcessFinished() {
        if (delegate != null) {
            delegate.onProcessFinished();
        }
        LogAnalyzeSwitch.logProcessFinished(); // 合成结束
    }

}
