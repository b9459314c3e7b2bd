package project.android.imageprocessing;

/**
 * Stand-in for the GL framework's effect time range, in milliseconds.
 */
public class EffectTimeBean {
    public final long startTime;
    public final long endTime;

    public EffectTimeBean(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
