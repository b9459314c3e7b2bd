package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo camera's skin smoothing filter: keeps its version and smoothing level;
 * smooths nothing.
 */
public class BaseSkinComposeFilter extends BasicFilter {
    private final VersionType.CXSkinVersion version;
    private float skinLevel;

    public BaseSkinComposeFilter(VersionType.CXSkinVersion version) {
        this.version = version;
    }

    public VersionType.CXSkinVersion getVersion() {
        return version;
    }

    public void setSkinLevel(float skinLevel) {
        this.skinLevel = skinLevel;
    }

    public float getSkinLevel() {
        return skinLevel;
    }
}
