package com.immomo.moment.mediautils.cmds;

/**
 * Stand-in for the Momo media engine's video cut command: the time range (ms) to cut out.
 */
public class VideoCut {
    private final long start, end;

    public VideoCut(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
