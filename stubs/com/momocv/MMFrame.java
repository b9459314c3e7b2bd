package com.momocv;

/**
 * Stand-in for the CV engine's frame: the pixels handed to a detector and how they are laid out.
 */
public class MMFrame {

    public int format_;
    public int width_;
    public int height_;
    public int step_;
    public byte[] data_ptr_;
    public int data_len_;
}
