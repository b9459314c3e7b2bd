package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo camera's body-shaping warp; warps nothing.
 */
public class BodyWarpFilter extends BasicFilter {
}
