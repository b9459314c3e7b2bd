package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the GL framework's colour halftone filter; shades nothing.
 */
public class ColorHalftoneFilter extends BasicFilter {
}
