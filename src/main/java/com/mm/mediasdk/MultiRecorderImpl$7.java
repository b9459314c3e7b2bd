package com.mm.mediasdk;

import com.momo.mcamera.mask.Sticker;
import com.momo.mcamera.mask.StickerAdjustFilter;

/**
 * Sticker-finish callback; it is ignored once the outer recorder has been cleared, so late
 * callbacks after release do nothing.
 */
final class MultiRecorderImpl$7 implements StickerAdjustFilter.StickerMaskFinishListener {
   final MultiRecorderImpl outer;
   MultiRecorderImpl$7(MultiRecorderImpl recorderImpl) {
	 this.outer = recorderImpl;
   }

   public final void stickerRenderFinished(int stickerNumber, Sticker removeSticker) {
	  if(null != outer.recorder) {
		 outer.handleStickerRenderFinished();
	  }

   }
}
