package com.momo.mcamera.mask;

import android.content.Context;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo camera's skin whitening filter: keeps its version and whitening level;
 * whitens nothing.
 */
public class AISkinWhiteningFilter extends BasicFilter {
    private VersionType.CXSkinVersion version;
    private float skinLightLevel;

    /**
     * Sets the version and gives the filter to put in the line.
     */
    public BasicFilter getSkinWhiteningFilter(Context context, VersionType.CXSkinVersion version) {
        this.version = version;
        return this;
    }

    public VersionType.CXSkinVersion getVersion() {
        return version;
    }

    public void setSkinLightLevel(float skinLightLevel) {
        this.skinLightLevel = skinLightLevel;
    }

    public float getSkinLightLevel() {
        return skinLightLevel;
    }
}
