package project.android.imageprocessing.filter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Stand-in for the GL framework's filter with several inputs: keeps its registered input
 * locations and draws once every one of them has delivered a texture.
 */
public class MultiInputFilter extends BasicFilter {
    protected final int numOfInputs;
    protected List<GLTextureOutputRenderer> filterLocations = new ArrayList<>();
    protected List<GLTextureOutputRenderer> texturesReceived = new ArrayList<>();

    public MultiInputFilter(int numOfInputs) {
        this.numOfInputs = numOfInputs;
    }

    public void registerFilterLocation(GLTextureOutputRenderer filter) {
        if (!filterLocations.contains(filter)) {
            filterLocations.add(filter);
        }
    }

    public void registerFilterLocation(GLTextureOutputRenderer filter, int location) {
        filterLocations.remove(filter);
        filterLocations.add(Math.min(location, filterLocations.size()), filter);
    }

    public void clearRegisteredFilterLocations() {
        filterLocations.clear();
        texturesReceived.clear();
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        synchronized (getLockObject()) {
            if (!texturesReceived.contains(source)) {
                texturesReceived.add(source);
            }
            // Only the first registered input's texture is kept in this stub; the framework's
            // filter keeps one texture for each input and passes them all to its shader.
            if (filterLocations.indexOf(source) == 0) {
                texture_in = texture;
                if (source.getWidth() != getWidth() || source.getHeight() != getHeight()) {
                    setRenderSize(source.getWidth(), source.getHeight());
                }
            }
            if (filterLocations.isEmpty() || !texturesReceived.containsAll(filterLocations)) {
                return;
            }
            texturesReceived.clear();
        }
        onDrawFrame();
    }
}
