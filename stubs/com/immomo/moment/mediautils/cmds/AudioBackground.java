package com.immomo.moment.mediautils.cmds;

/**
 * Stand-in for the Momo media engine's background audio command: a music file, the range (ms)
 * taken from it and its mix ratio.
 */
public class AudioBackground {
    private final String path;
    private final int startTime, endTime;
    private float ratio;

    public AudioBackground(String path, int startTime, int endTime, float ratio) {
        this.path = path;
        this.startTime = startTime;
        this.endTime = endTime;
        this.ratio = ratio;
    }

    public String getPath() {
        return path;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
