package project.android.imageprocessing.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Stand-in for the GL framework's filter group: keeps its initial, inner and terminal filters,
 * feeds what it receives to the initial ones and hands what the terminal ones draw to its own
 * targets; shades nothing.
 */
public class GroupFilter extends BasicFilter {
    private final List<BasicFilter> initialFilters = new CopyOnWriteArrayList<>();
    private final List<BasicFilter> terminalFilters = new CopyOnWriteArrayList<>();
    private final List<BasicFilter> innerFilters = new CopyOnWriteArrayList<>();
    private final List<BasicFilter> filtersToDestroy = new CopyOnWriteArrayList<>();

    public void registerInitialFilter(BasicFilter filter) {
        initialFilters.add(filter);
    }

    public void registerFilter(BasicFilter filter) {
        if (!innerFilters.contains(filter)) {
            innerFilters.add(filter);
        }
    }

    public void registerTerminalFilter(BasicFilter filter) {
        terminalFilters.add(filter);
    }

    public void removeInitialFilter(BasicFilter filter) {
        initialFilters.remove(filter);
    }

    public void removeTerminalFilter(BasicFilter filter) {
        terminalFilters.remove(filter);
    }

    public List<BasicFilter> getInitialFilters() {
        return initialFilters;
    }

    public List<BasicFilter> getTerminalFilters() {
        return terminalFilters;
    }

    public List<BasicFilter> getInnerFilters() {
        return innerFilters;
    }

    /**
     * The filter is destroyed before the group's next frame, on the thread that draws it.
     */
    public void addFilterToDestroy(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    @Override
    public void setRenderSize(int width, int height) {
        super.setRenderSize(width, height);
        for (BasicFilter filter : initialFilters) {
            filter.setRenderSize(width, height);
        }
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        for (BasicFilter filter : filtersToDestroy) {
            filter.destroy();
        }
        filtersToDestroy.clear();
        if (terminalFilters.contains(source)) {
            texture_out = texture;
            for (GLTextureInputRenderer target : getTargets()) {
                target.newTextureReady(texture, this, newData);
            }
            return;
        }
        if (source != null && (source.getWidth() != getWidth() || source.getHeight() != getHeight())) {
            setRenderSize(source.getWidth(), source.getHeight());
        }
        for (BasicFilter filter : initialFilters) {
            filter.newTextureReady(texture, source, newData);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        for (List<BasicFilter> filters : List.of(initialFilters, innerFilters, terminalFilters)) {
            for (BasicFilter filter : filters) {
                if (filter != this) {
                    filter.destroy();
                }
            }
        }
    }
}
