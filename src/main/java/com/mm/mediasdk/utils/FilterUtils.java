/*
 * Builds image filters for the media pipeline. getFilterGroupByIndex turns a preset from a list
 * into a single-line group of its process units, and falls back to a plain NormalFilter when the
 * preset can't be used. The newFilter overloads stack a NormalFilter with optional brush-canvas
 * and bitmap-blend layers; the three-argument form can also put a sticker adjust filter first.
 */
package com.mm.mediasdk.utils;

import android.graphics.Bitmap;

import com.mm.mediasdk.filters.CanvasGroupFilter;
import com.mm.mmutil.app.AppContext;
import com.momo.mcamera.filtermanager.MMFilter;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.filtermanager.filterext.BitmapBlendFilter;
import com.momo.mcamera.mask.StickerAdjustFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;
import project.android.imageprocessing.filter.colour.NormalFilter;

public class FilterUtils {

    public static BasicFilter getFilterGroupByIndex(int index, List<MMPresetFilter> presetGroup) {
        // An index out of range, for example 3 with three presets or -1, skips to the NormalFilter
        // at the end.
        if (index < presetGroup.size() && index >= 0) {
            MMPresetFilter mmFilter = presetGroup.get(index);
            if (null != mmFilter) {
                // A path that is not set counts as a missing file.
                if (mmFilter.lookupPath != null || mmFilter.manifestPath != null) {
                    //资源文件都不存在时，直接返回默认滤镜
                    File lookupFile = new File(mmFilter.lookupPath != null ? mmFilter.lookupPath : "");
                    File manifestFile = new File(mmFilter.manifestPath != null ? mmFilter.manifestPath : "");
                    // The default is used only when both files are absent. If either file exists,
                    // or both paths are null so that this check is skipped, the preset's process
                    // units are used.
                    if (!lookupFile.exists() && !manifestFile.exists()) {
                        return new NormalFilter();
                    }
                }
            } else {
                // A null entry at a valid index gives the default filter as well.
                return new NormalFilter();
            }
            return new SingleLineGroupFilter(MMFilter.getFilterGroupByUnits(mmFilter.getProcessUnits(), AppContext.getContext()));
        }
        return new NormalFilter();
    }

    /**
     * The chain order is normal, then brush canvas, then blend. A null or recycled bitmap drops
     * its layer, so two nulls give a group holding NormalFilter alone.
     */
    public static BasicFilter newFilter(Bitmap filterBitmap, Bitmap brushBitmap) {
        List<BasicFilter> filters = new ArrayList<>();
        filters.add(new NormalFilter());
        if (brushBitmap != null && !brushBitmap.isRecycled()) {
            CanvasGroupFilter groupFilter = new CanvasGroupFilter();
            groupFilter.setBitmap(brushBitmap);
            filters.add(groupFilter);
        }
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            BitmapBlendFilter bbf = new BitmapBlendFilter();
            bbf.setBlendBitmap(filterBitmap);
            filters.add(bbf);
        }
        return new SingleLineGroupFilter(filters);
    }

    /**
     * Builds the same chain as the two-bitmap overload, but puts the sticker adjust filter first
     * when it is given and wraps the result in SingleLineGroupFilterPlus.
     */
    public static BasicFilter newFilter(Bitmap filterBitmap, Bitmap brushBitmap,StickerAdjustFilter stickerAdjustFilter) {
        List<BasicFilter> filters = new ArrayList<>();
        if(stickerAdjustFilter!=null){
            filters.add(stickerAdjustFilter);
        }

        filters.add(new NormalFilter());

        if (brushBitmap != null && !brushBitmap.isRecycled()) {
            CanvasGroupFilter groupFilter = new CanvasGroupFilter();
            groupFilter.setBitmap(brushBitmap);
            filters.add(groupFilter);
        }
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            BitmapBlendFilter bbf = new BitmapBlendFilter();
            bbf.setBlendBitmap(filterBitmap);
            filters.add(bbf);
        }
        return new SingleLineGroupFilterPlus(filters);
    }


}
