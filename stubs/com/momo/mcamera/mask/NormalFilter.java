package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo camera's pass-through filter.
 */
public class NormalFilter extends BasicFilter {
}
