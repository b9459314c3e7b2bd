package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the GL framework's pixellate filter: keeps its settings; shades nothing.
 */
public class PixellateFilter extends BasicFilter {
    private final float fractionalWidth;
    private final float aspectRatio;
    private boolean useNormal;

    public PixellateFilter(float fractionalWidth, float aspectRatio) {
        this.fractionalWidth = fractionalWidth;
        this.aspectRatio = aspectRatio;
    }

    public void setUseNormal(boolean useNormal) {
        this.useNormal = useNormal;
    }

    public boolean isUseNormal() {
        return useNormal;
    }
}
