package com.core.glcore.config;

/**
 * Stand-in for the GL core's global module switches: the CV stand-ins are packaged, so CV
 * support is on.
 */
public final class MediaModuleGlobalConfig {

    private MediaModuleGlobalConfig() {
    }

    public static boolean hasCV() {
        return true;
    }
}
