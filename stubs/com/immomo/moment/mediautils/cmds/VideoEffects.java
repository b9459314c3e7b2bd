package com.immomo.moment.mediautils.cmds;

import java.util.List;

/**
 * Stand-in for the Momo media engine's video effect commands: the cuts and the speed ranges.
 */
public class VideoEffects {
    private List<TimeRangeScale> timeRangeScales;
    private List<VideoCut> videoCuts;

    public List<TimeRangeScale> getTimeRangeScales() {
        return timeRangeScales;
    }

    public void setTimeRangeScales(List<TimeRangeScale> timeRangeScales) {
        this.timeRangeScales = timeRangeScales;
    }

    public List<VideoCut> getVideoCuts() {
        return videoCuts;
    }

    public void setVideoCuts(List<VideoCut> videoCuts) {
        this.videoCuts = videoCuts;
    }
}
