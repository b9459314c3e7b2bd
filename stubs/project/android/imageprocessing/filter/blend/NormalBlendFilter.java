package project.android.imageprocessing.filter.blend;

import project.android.imageprocessing.filter.MultiInputFilter;

/**
 * Stand-in for the GL framework's normal blend of two inputs; blends nothing.
 */
public class NormalBlendFilter extends MultiInputFilter {
    public NormalBlendFilter() {
        super(2);
    }
}
