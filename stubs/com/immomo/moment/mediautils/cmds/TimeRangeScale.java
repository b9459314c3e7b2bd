package com.immomo.moment.mediautils.cmds;

/**
 * Stand-in for the Momo media engine's speed command: the time range (ms) played at a speed scale.
 */
public class TimeRangeScale {
    private final long start, end;
    private final float speed;

    public TimeRangeScale(long start, long end, float speed) {
        this.start = start;
        this.end = end;
        this.speed = speed;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public float getSpeed() {
        return speed;
    }
}
