package com.momo.mcamera.mask;

import android.content.Context;

/**
 * Stand-in for the Momo camera's skin smoothing manager: holds the smoothing filter of the given
 * version and sets its level.
 */
public class CXSkinBeautyManger {
    private final BaseSkinComposeFilter skinBeautyFilter;

    public CXSkinBeautyManger(Context context, VersionType.CXSkinVersion version) {
        skinBeautyFilter = new BaseSkinComposeFilter(version);
    }

    public BaseSkinComposeFilter getSkinBeautyFilter() {
        return skinBeautyFilter;
    }

    public void setSkinLevel(float skinLevel) {
        skinBeautyFilter.setSkinLevel(skinLevel);
    }
}
