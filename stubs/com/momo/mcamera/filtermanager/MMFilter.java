package com.momo.mcamera.filtermanager;

import android.content.Context;

import com.momo.mcamera.mask.NormalFilter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo camera's preset builder: one pass-through filter for each process unit, in
 * the units' order; builds no shader.
 */
public final class MMFilter {

    private MMFilter() {
    }

    public static List<BasicFilter> getFilterGroupByUnits(List<String> processUnits, Context context) {
        List<BasicFilter> filters = new ArrayList<>();
        for (int i = 0; i < processUnits.size(); i++) {
            filters.add(new NormalFilter());
        }
        return filters;
    }
}
