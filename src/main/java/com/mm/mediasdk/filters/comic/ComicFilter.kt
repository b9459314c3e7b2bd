/*
 * Builds a multi-pass comic-style effect out of GPU filter stages and rewires them whenever the
 * mode changes. prepare reads the inherited mode and checks currentFilter to see which graph is
 * linked. It unlinks that graph, links the stages for the requested mode, registers them with the
 * group and stores a marker stage in currentFilter. Both graphs start at normalFilter and run
 * sobel, blur and quantice stages whose output is merged back through combine stages. The ink
 * graph ends in mComicInkFilter, while the comic-town graph adds a second pass over the tone
 * output and ends in the lookup stage. Stages are lazy, so each is only constructed when a graph
 * first touches it.
 */
package com.mm.mediasdk.filters.comic

import android.text.TextUtils

import com.core.glcore.cv.MMCVInfo
import com.immomo.camerax.media.filter.effect.comic.ComicBlurFilter
import com.immomo.camerax.media.filter.effect.comic.ComicCombine2Filter
import com.immomo.camerax.media.filter.effect.comic.ComicCombine3Filter
import com.immomo.camerax.media.filter.effect.comic.ComicCombine4Filter
import com.immomo.camerax.media.filter.effect.comic.ComicCombineFilter
import com.immomo.camerax.media.filter.effect.comic.ComicInkFilter
import com.immomo.camerax.media.filter.effect.comic.ComicQuanticeFilter
import com.immomo.camerax.media.filter.effect.comic.ComicSobelFilter
import com.immomo.camerax.media.filter.effect.comic.ComicStrokeFilter
import com.immomo.camerax.media.filter.effect.comic.ComicToneFilter
import com.mm.mediasdk.filters.LutIntensityFilter

import project.android.imageprocessing.input.GLTextureOutputRenderer

/**
 * The mode selects one of two fixed stage graphs, and the last stage of the chosen graph targets
 * this group itself.
 */
class ComicFilter() : MaskGroupFilter("comic") {
    companion object {
        /**
         * These are compared with the inherited mode in prepare. Any other value links nothing,
         * and prepare still returns true.
         */
        private const val MODE_COMIC_TOWN = "comic_town"
        private const val MODE_INK = "ink"

    }

    private val mComicSobelFilter by lazy { ComicSobelFilter() }
    /**
     * These are separate instances because comic-town mode runs the sobel, blur and quantice pass
     * a second time on the tone output, and each instance keeps its own targets.
     */
    private val mComicSobel2Filter by lazy { ComicSobelFilter() }
    private val mComicBlurFilter by lazy { ComicBlurFilter() }
    private val mComicBlur2Filter by lazy { ComicBlurFilter() }
    private val mComicQuanticeFilter by lazy { ComicQuanticeFilter() }
    private val mComicQuantice2Filter by lazy { ComicQuanticeFilter() }
    /**
     * The combine stages take two inputs, and prepare assigns their slot 0 and slot 1 with
     * registerFilterLocation.
     */
    private val mComicCombineFilter by lazy { ComicCombineFilter() }
    private val mComicCombine2Filter by lazy { ComicCombine2Filter() }
    private val mComicCombine3Filter by lazy { ComicCombine3Filter() }
    private val mComicCombine4Filter by lazy { ComicCombine4Filter() }
    private val mComicToneFilter by lazy { ComicToneFilter() }
    private val mComicStrokeFilter by lazy { ComicStrokeFilter() }
    private val mComicInkFilter by lazy { ComicInkFilter() }
    /**
     * Unlike the other stages this one is public, and it is only linked in comic-town mode, where
     * it is the terminal stage.
     */
    val mLookupFilter by lazy { LutIntensityFilter() }

    /**
     * The CV info is dropped without calling super, so none of the stages receive it.
     */
    override fun setMMCVInfo(mmcvInfo: MMCVInfo?) {}

    // Rebuilds the filter chain for the current mode, tearing down the chain of the other mode first.
    override fun prepare(path: String): Boolean {
        if (TextUtils.equals(MODE_INK, mode)) {
            // When the group ends at normalFilter, only rebindNormalFilter runs before the ink
            // graph is linked.
            if (currentFilter == normalFilter) {
                rebindNormalFilter()
            } else if (currentFilter == mComicStrokeFilter) {
                normalFilter.removeTarget(mComicSobelFilter)
                mComicSobelFilter.removeTarget(mComicBlurFilter)
                mComicBlurFilter.removeTarget(mComicQuanticeFilter)

                normalFilter.removeTarget(mComicCombineFilter)
                mComicQuanticeFilter.removeTarget(mComicCombineFilter)
                mComicCombineFilter.removeTarget(mComicCombine2Filter)
                mComicQuanticeFilter.removeTarget(mComicCombine2Filter)

                mComicCombine2Filter.removeTarget(mComicToneFilter)
                mComicToneFilter.removeTarget(mComicSobel2Filter)
                mComicSobel2Filter.removeTarget(mComicBlur2Filter)
                mComicBlur2Filter.removeTarget(mComicQuantice2Filter)

                mComicToneFilter.removeTarget(mComicCombine3Filter)
                mComicQuantice2Filter.removeTarget(mComicCombine3Filter)

                mComicCombine2Filter.removeTarget(mComicCombine4Filter)
                mComicQuanticeFilter.removeTarget(mComicCombine4Filter)

                mComicCombine4Filter.removeTarget(mComicStrokeFilter)
                mComicCombine3Filter.removeTarget(mComicStrokeFilter)

                mComicStrokeFilter.removeTarget(mLookupFilter)
                mLookupFilter.removeTarget(this)

                // normalFilter and the lookup stage lose their initial and terminal roles and are
                // registered again as ordinary filters, and normalFilter is made initial again
                // further down.
                removeInitialFilter(normalFilter)
                removeTerminalFilter(mLookupFilter)

                registerFilter(normalFilter)
                registerFilter(mLookupFilter)
            } else if (currentFilter == mComicInkFilter) {
                // The ink graph is already linked, so returning here avoids adding every link
                // twice. For example, on a second prepare call in ink mode, currentFilter is
                // mComicInkFilter and the call stops here.
                return true
            }

            // The first pass takes the frame from normalFilter through the sobel, blur and
            // quantice stages.
            normalFilter.addTarget(mComicSobelFilter)
            mComicSobelFilter.addTarget(mComicBlurFilter)
            mComicBlurFilter.addTarget(mComicQuanticeFilter)

            normalFilter.addTarget(mComicCombineFilter)
            mComicQuanticeFilter.addTarget(mComicCombineFilter)
            // Slot 0 gets the unprocessed frame from normalFilter and slot 1 gets the quantice
            // output. The same two-slot pattern repeats for each combine stage.
            mComicCombineFilter.registerFilterLocation(normalFilter, 0)
            mComicCombineFilter.registerFilterLocation(mComicQuanticeFilter, 1)

            mComicCombineFilter.addTarget(mComicCombine2Filter)
            mComicQuanticeFilter.addTarget(mComicCombine2Filter)
            mComicCombine2Filter.registerFilterLocation(mComicCombineFilter, 0)
            mComicCombine2Filter.registerFilterLocation(mComicQuanticeFilter, 1)

            mComicCombine2Filter.addTarget(mComicCombine4Filter)
            mComicQuanticeFilter.addTarget(mComicCombine4Filter)
            mComicCombine4Filter.registerFilterLocation(mComicCombine2Filter, 0)
            mComicCombine4Filter.registerFilterLocation(mComicQuanticeFilter, 1)

            // The ink stage is given a single input, so no location is registered, and its output
            // goes to this group.
            mComicCombine4Filter.addTarget(mComicInkFilter)
            mComicInkFilter.addTarget(this)

            registerInitialFilter(normalFilter)
            registerFilter(mComicSobelFilter)
            registerFilter(mComicBlurFilter)
            registerFilter(mComicQuanticeFilter)
            registerFilter(mComicCombineFilter)
            registerFilter(mComicCombine2Filter)
            registerFilter(mComicCombine4Filter)
            registerTerminalFilter(mComicInkFilter)
            // This is stored so that the next prepare call knows which graph to unlink.
            currentFilter = mComicInkFilter
        } else if (TextUtils.equals(MODE_COMIC_TOWN, mode)) {
            // Comic-town mode uses the same three cases, mirrored.
            if (currentFilter == normalFilter) {
                rebindNormalFilter()
            } else if (currentFilter == mComicStrokeFilter) {
                // The comic-town graph is already linked, so nothing is relinked.
                return true
            } else if (currentFilter == mComicInkFilter) {
                // The ink graph has no tone branch, so fewer links are removed here than in the
                // ink case.
                normalFilter.removeTarget(mComicSobelFilter)
                mComicSobelFilter.removeTarget(mComicBlurFilter)
                mComicBlurFilter.removeTarget(mComicQuanticeFilter)

                normalFilter.removeTarget(mComicCombineFilter)
                mComicQuanticeFilter.removeTarget(mComicCombineFilter)
                mComicCombineFilter.removeTarget(mComicCombine2Filter)
                mComicQuanticeFilter.removeTarget(mComicCombine2Filter)

                mComicCombine2Filter.removeTarget(mComicCombine4Filter)
                mComicQuanticeFilter.removeTarget(mComicCombine4Filter)

                mComicCombine4Filter.removeTarget(mComicInkFilter)

                mComicInkFilter.removeTarget(this)

                removeInitialFilter(normalFilter)
                removeTerminalFilter(mComicInkFilter)

                registerFilter(normalFilter)
                // The ink stage stays registered as an ordinary filter even though comic-town mode
                // never links it.
                registerFilter(mComicInkFilter)
            }

            normalFilter.addTarget(mComicSobelFilter)
            mComicSobelFilter.addTarget(mComicBlurFilter)
            mComicBlurFilter.addTarget(mComicQuanticeFilter)

            normalFilter.addTarget(mComicCombineFilter)
            mComicQuanticeFilter.addTarget(mComicCombineFilter)
            mComicCombineFilter.registerFilterLocation(normalFilter, 0)
            mComicCombineFilter.registerFilterLocation(mComicQuanticeFilter, 1)

            mComicCombineFilter.addTarget(mComicCombine2Filter)
            mComicQuanticeFilter.addTarget(mComicCombine2Filter)
            mComicCombine2Filter.registerFilterLocation(mComicCombineFilter, 0)
            mComicCombine2Filter.registerFilterLocation(mComicQuanticeFilter, 1)

            // This extra branch tones the combine2 result and runs it through the second sobel,
            // blur and quantice instances.
            mComicCombine2Filter.addTarget(mComicToneFilter)

            mComicToneFilter.addTarget(mComicSobel2Filter)
            mComicSobel2Filter.addTarget(mComicBlur2Filter)
            mComicBlur2Filter.addTarget(mComicQuantice2Filter)

            mComicToneFilter.addTarget(mComicCombine3Filter)
            mComicQuantice2Filter.addTarget(mComicCombine3Filter)
            // Slot 0 gets the toned frame and slot 1 gets the second quantice output.
            mComicCombine3Filter.registerFilterLocation(mComicToneFilter, 0)
            mComicCombine3Filter.registerFilterLocation(mComicQuantice2Filter, 1)

            mComicCombine2Filter.addTarget(mComicCombine4Filter)
            mComicQuanticeFilter.addTarget(mComicCombine4Filter)
            mComicCombine4Filter.registerFilterLocation(mComicCombine2Filter, 0)
            mComicCombine4Filter.registerFilterLocation(mComicQuanticeFilter, 1)

            // The stroke stage merges both halves, with combine4 in slot 0 and combine3 in slot 1.
            mComicCombine4Filter.addTarget(mComicStrokeFilter)
            mComicCombine3Filter.addTarget(mComicStrokeFilter)
            mComicStrokeFilter.registerFilterLocation(mComicCombine4Filter, 0)
            mComicStrokeFilter.registerFilterLocation(mComicCombine3Filter, 1)

            // The lookup stage is last, so it is the one registered as terminal.
            mComicStrokeFilter.addTarget(mLookupFilter)
            mLookupFilter.addTarget(this)

            registerInitialFilter(normalFilter)
            registerFilter(mComicSobelFilter)
            registerFilter(mComicBlurFilter)
            registerFilter(mComicQuanticeFilter)
            registerFilter(mComicCombineFilter)
            registerFilter(mComicCombine2Filter)
            registerFilter(mComicToneFilter)
            registerFilter(mComicSobel2Filter)
            registerFilter(mComicBlur2Filter)
            registerFilter(mComicQuantice2Filter)
            registerFilter(mComicCombine3Filter)
            registerFilter(mComicCombine4Filter)
            registerFilter(mComicStrokeFilter)
            registerTerminalFilter(mLookupFilter)
            // The stroke stage is stored rather than the terminal lookup stage, because the ink
            // branch tests for exactly this value.
            currentFilter = mComicStrokeFilter
        }

        // This is returned for both modes and for unknown modes, so the result does not tell
        // callers whether any graph was linked.
        return true
    }

    override fun newTextureReady(texture: Int, source: GLTextureOutputRenderer?, newData: Boolean) {
        // It only delegates, so all texture handling happens in the parent.
        super.newTextureReady(texture, source, newData)
    }
}
