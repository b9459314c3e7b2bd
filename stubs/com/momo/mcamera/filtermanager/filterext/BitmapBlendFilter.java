package com.momo.mcamera.filtermanager.filterext;

/**
 * Stand-in for the Momo camera's bitmap overlay filter: keeps the bitmap, as the framework's one
 * does; blends nothing.
 */
public class BitmapBlendFilter extends project.android.imageprocessing.ext.BitmapBlendFilter {
}
