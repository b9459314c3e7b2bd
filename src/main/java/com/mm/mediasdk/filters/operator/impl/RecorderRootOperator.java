package com.mm.mediasdk.filters.operator.impl;

import com.mm.mediasdk.filters.CVInfoLineGroupFilter;
import com.mm.mediasdk.filters.operator.IRecorderRootFilterOperator;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Root filter operator over the controller's root group: extra filters go after the last stage.
 */
public final class RecorderRootOperator implements IRecorderRootFilterOperator {

    private final CVInfoLineGroupFilter rootGroup;

    /**
     * rootGroup must not be null, because both calls use it without a check.
     */
    public RecorderRootOperator(CVInfoLineGroupFilter rootGroup) {
        this.rootGroup = rootGroup;
    }

    @Override
    public void addFilter(BasicFilter filter) {
        // The filter goes after the stages already in the group.
        rootGroup.addEndFilter(filter);
    }

    @Override
    public void removeFilter(BasicFilter filter) {
        rootGroup.removeFilterFromLine(filter);
    }
}
