package project.android.imageprocessing.input;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.GLRenderer;

/**
 * Stand-in for the GL framework's texture producer: keeps its targets and hands each drawn
 * texture on to them; draws nothing itself.
 */
public abstract class GLTextureOutputRenderer extends GLRenderer {
    protected int texture_out;
    private final List<GLTextureInputRenderer> targets = new CopyOnWriteArrayList<>();

    public void addTarget(GLTextureInputRenderer target) {
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    public void removeTarget(GLTextureInputRenderer target) {
        targets.remove(target);
    }

    public void clearTarget() {
        targets.clear();
    }

    public List<GLTextureInputRenderer> getTargets() {
        return targets;
    }

    @Override
    protected void drawFrame() {
        super.drawFrame();
        texture_out = texture_in;
        for (GLTextureInputRenderer target : targets) {
            target.newTextureReady(texture_out, this, true);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        texture_out = 0;
    }
}
