package com.mm.mediasdk.filters.operator;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Adds extra filters at the end of the recorder's root group and takes them out again; takes the
 * place of the deprecated IMultiRecorder.addFilter.
 */
public interface IRecorderRootFilterOperator {

    /**
     * The deprecated addFilter of MultiRecorderImpl routes here and drops its snapshot flag.
     */
    void addFilter(BasicFilter filter);

    void removeFilter(BasicFilter filter);
}
