package com.momo.mcamera.filtermanager;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.filter.MultiInputFilter;

/**
 * Stand-in for the Momo camera's swipe filter: the group input runs through the left and the right
 * filter into a two-input split, which keeps the mix (how far the swipe has gone) and the split
 * direction; it draws no dividing line.
 */
public class SplitChangeFilter extends GroupFilter {
    private final MultiInputFilter split = new MultiInputFilter(2);
    private BasicFilter leftFilter;
    private BasicFilter rightFilter;
    private float mix;
    private boolean vertical;

    public SplitChangeFilter(BasicFilter left, BasicFilter right) {
        split.addTarget(this);
        registerTerminalFilter(split);
        changeFilter(left, right);
    }

    /**
     * Puts the two filters in place and returns the ones they replace, for the caller to recycle.
     */
    public ArrayList<BasicFilter> changeFilter(BasicFilter left, BasicFilter right) {
        ArrayList<BasicFilter> replaced = new ArrayList<>();
        synchronized (getLockObject()) {
            for (BasicFilter old : held()) {
                if (old != left && old != right) {
                    replaced.add(old);
                }
            }
            unlink();
            leftFilter = left;
            rightFilter = right;
            for (BasicFilter filter : held()) {
                filter.addTarget(split);
                split.registerFilterLocation(filter);
                registerInitialFilter(filter);
            }
        }
        return replaced;
    }

    public void changeMix(float mix) {
        this.mix = mix;
    }

    public void setVSplit(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Takes both filters out of the split and hands them over, so they can be recycled when the
     * split is released.
     */
    public List<BasicFilter> unStash() {
        synchronized (getLockObject()) {
            List<BasicFilter> stashed = held();
            unlink();
            leftFilter = null;
            rightFilter = null;
            return stashed;
        }
    }

    public BasicFilter getLeftFilter() {
        return leftFilter;
    }

    public BasicFilter getRightFilter() {
        return rightFilter;
    }

    public float getMix() {
        return mix;
    }

    public boolean isVSplit() {
        return vertical;
    }

    private List<BasicFilter> held() {
        List<BasicFilter> filters = new ArrayList<>();
        if (leftFilter != null) {
            filters.add(leftFilter);
        }
        if (rightFilter != null && rightFilter != leftFilter) {
            filters.add(rightFilter);
        }
        return filters;
    }

    private void unlink() {
        for (BasicFilter filter : held()) {
            filter.removeTarget(split);
            removeInitialFilter(filter);
        }
        split.clearRegisteredFilterLocations();
    }
}
