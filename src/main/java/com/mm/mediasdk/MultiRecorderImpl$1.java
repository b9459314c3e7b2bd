package com.mm.mediasdk;

import com.cosmos.mdlog.MDLog;
import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.recorder.MomoRecorder;

/**
 * Error callback for the recorder; it only logs what and extra and does not stop recording.
 */
final class MultiRecorderImpl$1 implements MRecorderActions.OnErrorListener {
   final MultiRecorderImpl outer;
   MultiRecorderImpl$1(MultiRecorderImpl recorderImpl) {
	 this.outer = recorderImpl;
   }

   public final void onError(MomoRecorder mr, int what, int extra) {
	  MDLog.e("VideoRecord", "onError what:%d extra:%d", what, extra);
   }
}
