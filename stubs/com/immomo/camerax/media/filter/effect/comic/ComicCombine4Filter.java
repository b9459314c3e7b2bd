package com.immomo.camerax.media.filter.effect.comic;

import project.android.imageprocessing.filter.MultiInputFilter;

/**
 * Stand-in for the camerax comic effect's fourth combine stage, which merges two inputs;
 * shades nothing.
 */
public class ComicCombine4Filter extends MultiInputFilter {
    public ComicCombine4Filter() {
        super(2);
    }
}
