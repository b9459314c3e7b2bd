package com.core.glcore.cv;

import com.momocv.MMFrame;

/**
 * Stand-in for the GL core's frame description: fills the CV engine's frame that it wraps.
 */
public class MMFrameInfo {

    private final MMFrame frame = new MMFrame();

    public MMFrame getFrame() {
        return frame;
    }

    public void setFormat(int format) {
        frame.format_ = format;
    }

    public void setWidth(int width) {
        frame.width_ = width;
    }

    public void setHeight(int height) {
        frame.height_ = height;
    }

    public void setStep_(int step) {
        frame.step_ = step;
    }

    public void setDataPtr(byte[] data) {
        frame.data_ptr_ = data;
    }

    public void setDataLen(int length) {
        frame.data_len_ = length;
    }
}
