package com.immomo.camerax.media.filter.effect.comic;

import project.android.imageprocessing.filter.MultiInputFilter;

/**
 * Stand-in for the camerax comic effect's stroke stage, which merges two inputs;
 * shades nothing.
 */
public class ComicStrokeFilter extends MultiInputFilter {
    public ComicStrokeFilter() {
        super(2);
    }
}
