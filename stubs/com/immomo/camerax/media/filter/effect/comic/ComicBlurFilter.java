package com.immomo.camerax.media.filter.effect.comic;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the camerax comic effect's blur stage; shades nothing.
 */
public class ComicBlurFilter extends BasicFilter {
}
