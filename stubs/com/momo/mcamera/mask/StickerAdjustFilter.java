package com.momo.mcamera.mask;

import android.content.Context;
import android.graphics.PointF;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.EffectTimeBean;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo camera's sticker filter: keeps the stickers of the mask models it is given
 * and counts the frames each plays, dropping it and telling the listeners once it has finished;
 * keeps the stickers placed by hani id with their position, angle, scale and time range. Draws no
 * sticker.
 */
public class StickerAdjustFilter extends BasicFilter {
    private final List<Sticker> stickers = new CopyOnWriteArrayList<>();
    private final Map<Integer, HaniSticker> haniStickers = new ConcurrentHashMap<>();
    private boolean useStickerOptimization;
    private StickerMaskFinishListener finishListener;
    private StickerBlendFilter.StickerStateChangeListener stateChangeListener;

    public StickerAdjustFilter(Context context) {
        // The real filter loads its shaders and sticker resources through the context.
    }

    public void setIsUseStickerOptimization(boolean useStickerOptimization) {
        this.useStickerOptimization = useStickerOptimization;
    }

    public boolean isUseStickerOptimization() {
        return useStickerOptimization;
    }

    public void setStickerMaskFinishListener(StickerMaskFinishListener listener) {
        this.finishListener = listener;
    }

    public void setStickerStateChangeListener(StickerBlendFilter.StickerStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * Shows the stickers of the model next to those already shown; false for a null model.
     */
    public boolean addMaskModel(MaskModel model) {
        if (model == null) {
            return false;
        }
        stickers.addAll(model.getStickers());
        notifyStateChanged();
        return true;
    }

    public void clearMaskModel() {
        stickers.clear();
        notifyStateChanged();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void addHaniSticker(MaskModel model, int haniId) {
        haniStickers.put(haniId, new HaniSticker(model));
    }

    /**
     * Places (moved false) or moves (moved true) the sticker of the hani id.
     */
    public void updateRectForTrigger(PointF center, float angle, float scale, boolean moved, int haniId) {
        HaniSticker sticker = haniStickers.get(haniId);
        if (sticker != null) {
            sticker.center = center;
            sticker.angle = angle;
            sticker.scale = scale;
            sticker.moved = moved;
        }
    }

    public void setEffectTimeInfoByHaniId(EffectTimeBean timeRange, int haniId) {
        HaniSticker sticker = haniStickers.get(haniId);
        if (sticker != null) {
            sticker.timeRange = timeRange;
        }
    }

    public void removeHaniSticker(int haniId) {
        haniStickers.remove(haniId);
    }

    public HaniSticker getHaniSticker(int haniId) {
        return haniStickers.get(haniId);
    }

    @Override
    protected void drawFrame() {
        super.drawFrame();
        for (Sticker sticker : stickers) {
            if (sticker.nextFrame()) {
                stickers.remove(sticker);
                if (finishListener != null) {
                    finishListener.stickerRenderFinished(stickers.size(), sticker);
                }
                notifyStateChanged();
            }
        }
    }

    private void notifyStateChanged() {
        if (stateChangeListener != null) {
            stateChangeListener.stickerStateChanged(stickers.size());
        }
    }

    /** A sticker placed by the app under a hani id. */
    public static final class HaniSticker {
        public final MaskModel model;
        public PointF center;
        public float angle;
        public float scale = 1.0f;
        public boolean moved;
        public EffectTimeBean timeRange;

        HaniSticker(MaskModel model) {
            this.model = model;
        }
    }

    /** Hears when a sticker has played all its frames; stickerNumber is how many are left. */
    public interface StickerMaskFinishListener {
        void stickerRenderFinished(int stickerNumber, Sticker removeSticker);
    }
}
