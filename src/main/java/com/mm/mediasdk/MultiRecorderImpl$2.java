package com.mm.mediasdk;

import com.immomo.moment.config.MRecorderActions;
import com.mm.mediasdk.log.LogAnalyzeSwitch;

final class MultiRecorderImpl$2 implements MRecorderActions.OnTakePhotoListener {
   final MultiRecorderImpl outer;
   MultiRecorderImpl$2(MultiRecorderImpl recorderImpl) {
	 this.outer = recorderImpl;
   }

   @Override
   public final void onTakePhotoComplete(int status, Exception e) {
	  // The photo result is forwarded to the user's listener, if one is set, before anything else
	  // happens.
	  if(null != outer.takePhotoListener) {
		 outer.takePhotoListener.onTakePhotoComplete(status, e);
	  }

	  // Only photos completed without an exception are counted in the analytics log.
	  if(e == null) {
		 LogAnalyzeSwitch.logTakePhoto();
	  }

   }
}
