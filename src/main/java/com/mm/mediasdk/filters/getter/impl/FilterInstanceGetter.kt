/*
 * Builds preconfigured image-processing filters for Java callers through static factory methods,
 * each returning a newly constructed BasicFilter. Most methods only construct a filter and
 * optionally set one parameter. The comic lookup path also checks the file system to choose the
 * lookup intensity. No state is kept between calls, so the methods can be called in any order.
 */
package com.mm.mediasdk.filters.getter.impl

import android.graphics.Bitmap
import android.graphics.PointF
import com.mm.mediasdk.filters.FaceSegmentGroupFilter
import com.mm.mediasdk.filters.HexMosaicFilter
import com.mm.mediasdk.filters.SegmentBlurGroupFilter
import com.mm.mediasdk.filters.comic.ComicFilter
import java.io.File
import project.android.imageprocessing.filter.BasicFilter
import project.android.imageprocessing.filter.effect.ColorHalftoneFilter
import project.android.imageprocessing.filter.processing.fdk.FDKGaussianBlurFilter

/**
 * 获得一些特殊Filter的getter方法
 */
object FilterInstanceGetter {

    /**
     * 虚拟背景
     */
    @JvmStatic
    fun getSegmentWithBgFiltersFilter(bgFilter: BasicFilter): BasicFilter {
        return SegmentBlurGroupFilter(bgFilter)
    }

    /**
     * 虚拟性别 背景
     */
    @JvmStatic
    fun getSegmentWithBgBitmapFilter(bitmap: Bitmap?): BasicFilter {
        return FaceSegmentGroupFilter(bitmap)
    }

    /**
     * 素描滤镜
     */
    @JvmStatic
    fun getComicInkFilter(lookupPath: String?): BasicFilter {
        val comicFilter = ComicFilter()
        comicFilter.setMode("comic_town")
        // A null or nonexistent path leaves the lookup mask unset and gives it intensity 0.0; an
        // existing file becomes the mask with intensity 1.0.
        if (lookupPath != null && File(lookupPath).exists()) {
            comicFilter.mLookupFilter.apply {
                maskPath = lookupPath
                maskChanged = true
            }
            comicFilter.mLookupFilter.setIntensityValue(1.0f)
        } else {
            comicFilter.mLookupFilter.setIntensityValue(0.0f)
        }
        return comicFilter
    }

    /**
     * 卡通滤镜
     */
    @JvmStatic
    fun getComicTownFilter(): BasicFilter {
        val comicFilter = ComicFilter()
        comicFilter.setMode("ink")
        return comicFilter
    }

    @JvmStatic
    fun getCircleDotFilter(scale: PointF?): BasicFilter {
        val filter = HexMosaicFilter()
        // With a null scale, the filter keeps whatever scale it was constructed with.
        scale?.let { filter.scale = scale }
        return filter
    }

    @JvmStatic
    fun getGaussianBlurFilter(blurSize: Float): BasicFilter {
        // The constructor value is the same for every call; only blurSize, applied afterwards,
        // varies with the caller.
        val filter = FDKGaussianBlurFilter(13f)
        filter.setBlurSize(blurSize)
        return filter
    }

    @JvmStatic
    fun getColorHalftoneFilterFilter(): BasicFilter {
        return ColorHalftoneFilter()
    }
}
