package com.momo.mcamera.mask;

/**
 * Stand-in for the Momo camera's sticker: how many frames it plays (0: until it is cleared) and
 * how many it has played.
 */
public class Sticker {
    private final int frameCount;
    private int playedFrames;

    public Sticker(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getPlayedFrames() {
        return playedFrames;
    }

    /** Counts one frame shown; true once the sticker has played all its frames. */
    boolean nextFrame() {
        playedFrames++;
        return frameCount > 0 && playedFrames >= frameCount;
    }
}
