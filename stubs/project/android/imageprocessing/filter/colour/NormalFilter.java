package project.android.imageprocessing.filter.colour;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the GL framework's pass-through filter.
 */
public class NormalFilter extends BasicFilter {
}
