package com.mm.mediasdk.videoprocess;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

/**
 * The line of filters that VideoEditor hands to the engine as one group; filters are added at
 * its end.
 */
public class FilterChain {
    /**
     * One group object for the chain's whole life; the engine is handed this field.
     */
    public final SingleLineGroupFilterPlus filterGroup = new SingleLineGroupFilterPlus(new ArrayList<BasicFilter>());

    public void addFilter(BasicFilter filter) {
        // Line order is add order, so the last filter added draws last.
        filterGroup.addEndFilter(filter);
    }

    public void addFilters(List<BasicFilter> filters) {
        for (BasicFilter filter : filters) {
            filterGroup.addEndFilter(filter);
        }
    }

    /**
     * Takes the filter out of the line; other filters keep their order.
     */
    public void removeFilter(BasicFilter filter) {
        filterGroup.removeFilterFromLine(filter);
    }
}
