package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo camera's sticker blend filter; here only for its listener.
 */
public class StickerBlendFilter extends BasicFilter {

    /** Hears when the set of stickers shown changes. */
    public interface StickerStateChangeListener {
        void stickerStateChanged(int stickerCount);
    }
}
