package com.momo.mcamera.filtermanager;

import java.util.List;

/**
 * Stand-in for the Momo camera's preset filter: the lookup and manifest files of a preset and the
 * names of its process units, one processing step each.
 */
public class MMPresetFilter {
    public String lookupPath;
    public String manifestPath;
    private final List<String> processUnits;

    public MMPresetFilter(String lookupPath, String manifestPath, List<String> processUnits) {
        this.lookupPath = lookupPath;
        this.manifestPath = manifestPath;
        this.processUnits = processUnits;
    }

    public List<String> getProcessUnits() {
        return processUnits;
    }
}
