package com.immomo.camerax.media.filter.effect.comic;

import project.android.imageprocessing.filter.MultiInputFilter;

/**
 * Stand-in for the camerax comic effect's third combine stage, which merges two inputs;
 * shades nothing.
 */
public class ComicCombine3Filter extends MultiInputFilter {
    public ComicCombine3Filter() {
        super(2);
    }
}
