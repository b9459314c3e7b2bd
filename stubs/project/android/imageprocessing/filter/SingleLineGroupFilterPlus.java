package project.android.imageprocessing.filter;

import java.util.List;

/**
 * Stand-in for the GL framework's single-line group that can be changed while in use.
 */
public class SingleLineGroupFilterPlus extends SingleLineGroupFilter {
    public SingleLineGroupFilterPlus(List<BasicFilter> filterList) {
        super(filterList);
    }
}
