package com.immomo.camerax.media.filter.effect.comic;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the camerax comic effect's ink rendering stage; shades nothing.
 */
public class ComicInkFilter extends BasicFilter {
}
