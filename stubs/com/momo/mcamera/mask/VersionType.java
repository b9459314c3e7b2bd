package com.momo.mcamera.mask;

/**
 * Stand-in for the Momo camera's beauty version types.
 */
public final class VersionType {

    private VersionType() {
    }

    /** The versions of the skin smoothing and whitening filters. */
    public enum CXSkinVersion {
        VersionType1,
        VersionType2,
        VersionType3
    }
}
