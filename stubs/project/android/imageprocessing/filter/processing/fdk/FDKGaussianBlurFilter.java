package project.android.imageprocessing.filter.processing.fdk;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the GL framework's Gaussian blur: keeps its radius and blur size; blurs nothing.
 */
public class FDKGaussianBlurFilter extends BasicFilter {
    private final float radius;
    private float blurSize;

    public FDKGaussianBlurFilter(float radius) {
        this.radius = radius;
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    public float getBlurSize() {
        return blurSize;
    }
}
