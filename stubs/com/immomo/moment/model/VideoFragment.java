package com.immomo.moment.model;

/**
 * Stand-in for the Momo media engine's recorded fragment: its file and its length in ms.
 */
public class VideoFragment {

    private final String path;
    private final long length;

    public VideoFragment(String path, long length) {
        this.path = path;
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public long getLength() {
        return length;
    }
}
