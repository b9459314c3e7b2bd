package com.immomo.moment.recorder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo media engine's base recorder: keeps the filters handed over for
 * destruction and destroys them when released.
 */
public class MomoRecorder {

    public final List<BasicFilter> filtersToDestroy = new CopyOnWriteArrayList<>();

    public void addFilterToDestory(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    protected void destroyFilters() {
        for (BasicFilter filter : filtersToDestroy) {
            filter.destroy();
        }
        filtersToDestroy.clear();
    }
}
