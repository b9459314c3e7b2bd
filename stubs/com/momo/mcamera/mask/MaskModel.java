package com.momo.mcamera.mask;

import java.util.List;

/**
 * Stand-in for the Momo camera's mask model: the stickers of one mask.
 */
public class MaskModel {
    private final List<Sticker> stickers;

    public MaskModel(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
