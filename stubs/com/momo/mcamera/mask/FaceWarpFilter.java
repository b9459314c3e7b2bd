package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo camera's face-slimming warp; warps nothing.
 */
public class FaceWarpFilter extends BasicFilter {
}
