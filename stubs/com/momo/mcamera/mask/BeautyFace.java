package com.momo.mcamera.mask;

/**
 * Stand-in for the Momo camera's face-shaping values of a sticker or preset.
 */
public class BeautyFace {
    private final float bigEyeValue;
    private final float thinFaceValue;

    public BeautyFace(float bigEyeValue, float thinFaceValue) {
        this.bigEyeValue = bigEyeValue;
        this.thinFaceValue = thinFaceValue;
    }

    public float getBigEyeValue() {
        return bigEyeValue;
    }

    public float getThinFaceValue() {
        return thinFaceValue;
    }
}
