package com.immomo.camerax.media.filter.effect.comic;

import project.android.imageprocessing.filter.MultiInputFilter;

/**
 * Stand-in for the camerax comic effect's second combine stage, which merges two inputs;
 * shades nothing.
 */
public class ComicCombine2Filter extends MultiInputFilter {
    public ComicCombine2Filter() {
        super(2);
    }
}
