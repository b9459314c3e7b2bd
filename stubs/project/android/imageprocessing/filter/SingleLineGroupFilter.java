package project.android.imageprocessing.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Stand-in for the GL framework's single-line group: its filters run one after the other, in the
 * order of the list; an empty line passes its input straight on. Keeps the intensity it is given.
 */
public class SingleLineGroupFilter extends GroupFilter {
    private final List<BasicFilter> filters = new CopyOnWriteArrayList<>();
    private float intensity = 1.0f;

    public SingleLineGroupFilter(List<BasicFilter> filterList) {
        if (filterList != null) {
            filters.addAll(filterList);
        }
        link();
    }

    public List<BasicFilter> getFilters() {
        return filters;
    }

    public void addHeadFilter(BasicFilter filter) {
        unlink();
        filters.add(0, filter);
        link();
    }

    public void addEndFilter(BasicFilter filter) {
        unlink();
        filters.add(filter);
        link();
    }

    public void removeFilterFromLine(BasicFilter filter) {
        unlink();
        filters.remove(filter);
        link();
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (!filters.isEmpty()) {
            super.newTextureReady(texture, source, newData);
            return;
        }
        texture_out = texture;
        for (GLTextureInputRenderer target : getTargets()) {
            target.newTextureReady(texture, this, newData);
        }
    }

    private void unlink() {
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).removeTarget(i + 1 < filters.size() ? filters.get(i + 1) : this);
            removeInitialFilter(filters.get(i));
            removeTerminalFilter(filters.get(i));
            getInnerFilters().remove(filters.get(i));
        }
    }

    private void link() {
        for (int i = 0; i < filters.size(); i++) {
            BasicFilter filter = filters.get(i);
            filter.addTarget(i + 1 < filters.size() ? filters.get(i + 1) : this);
            registerFilter(filter);
        }
        if (!filters.isEmpty()) {
            registerInitialFilter(filters.get(0));
            registerTerminalFilter(filters.get(filters.size() - 1));
        }
    }
}
