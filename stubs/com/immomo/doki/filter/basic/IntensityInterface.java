package com.immomo.doki.filter.basic;

/**
 * Stand-in for the doki beauty library's hook of a filter whose strength can be set.
 */
public interface IntensityInterface {
    void setIntensityValue(float intensity);
}
