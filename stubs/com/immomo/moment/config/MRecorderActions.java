package com.immomo.moment.config;

import com.immomo.moment.recorder.MomoRecorder;

/**
 * Stand-in for the Momo media engine's listener interfaces: the callbacks that the recorder,
 * the processor and their stand-ins call.
 */
public interface MRecorderActions {

    interface OnErrorListener {
        void onError(MomoRecorder mr, int what, int extra);
    }

    interface OnTakePhotoListener {
        void onTakePhotoComplete(int status, Exception e);
    }

    interface OnRecordStartListener {
        void onRecordStarted();
    }

    interface OnRecordStoppedListener {
        void onRecordStopped();
    }

    interface OnRecordFinishedListener {
        void onFinishingProgress(int progress);

        void onRecordFinished();

        void onFinishError(String errMsg);
    }

    interface OnFirstFrameRenderedListener {
        void onFirstFrameRendered();
    }

    interface OnProcessProgressListener {
        void onProcessProgress(float progress);

        void onProcessFinished();
    }

    interface OnPlayingStatusListener {
        void onPlayingStatusChanged(boolean playing);
    }

    interface OnProcessErrorListener {
        void onProcessError(int what, String detail);
    }

    interface OnErrorDotDataListener {
        void onError(int errType, String errDetail);
    }

    interface DataProcessListener {
        void onDataProcessFinished(String outPath);
    }
}
