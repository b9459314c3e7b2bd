package com.immomo.camerax.media.filter.effect.comic;

import project.android.imageprocessing.filter.MultiInputFilter;

/**
 * Stand-in for the camerax comic effect's first combine stage, which merges two inputs;
 * shades nothing.
 */
public class ComicCombineFilter extends MultiInputFilter {
    public ComicCombineFilter() {
        super(2);
    }
}
