/*
 * Makes a group filter whose initial and terminal stage is normalFilter until a subclass builds
 * its own chain in prepare. prepare runs lazily on the first frame after construction or after
 * setMode. rebindNormalFilter lets a subclass move normalFilter inside that chain.
 */
package com.mm.mediasdk.filters.comic

import com.core.glcore.cv.FaceDetectInterface
import com.momo.mcamera.mask.NormalFilter

import project.android.imageprocessing.filter.BasicFilter
import project.android.imageprocessing.filter.GroupFilter
import project.android.imageprocessing.input.GLTextureOutputRenderer

abstract class MaskGroupFilter(type: String) : GroupFilter(), FaceDetectInterface {

    protected val normalFilter: NormalFilter by lazy { NormalFilter() }

    private var prepared: Boolean = false
    @JvmField
    var mode = ""

    private var active = false
    private var type = ""
    var currentFilter: BasicFilter? = null

    init {
        this.type = type
        active = true
        normalFilter.addTarget(this)
        registerInitialFilter(normalFilter)
        registerTerminalFilter(normalFilter)
        currentFilter = normalFilter
    }

    /**
     * This detaches normalFilter from the group's input and output ends but keeps it registered
     * as an inner filter.
     */
    protected fun rebindNormalFilter() {
        normalFilter.removeTarget(this)
        removeInitialFilter(normalFilter)
        removeTerminalFilter(normalFilter)
        registerFilter(normalFilter)
    }

    /**
     * Clearing prepared makes the next newTextureReady call prepare with this mode.
     */
    fun setMode(mode: String) {
        this.mode = mode
        prepared = false
    }

    /**
     * Returning false leaves prepared unset, so prepare is tried again on every frame until it
     * returns true.
     */
    abstract fun prepare(mode: String): Boolean

    override fun newTextureReady(texture: Int, source: GLTextureOutputRenderer?, newData: Boolean) {
        // The size is copied from the source, or set to 0 when there is no source, before prepare
        // runs, so prepare can use it.
        width = source?.width ?: 0
        height = source?.height ?: 0

        if (!prepared) {
            prepared = prepare(mode)
        }

        super.newTextureReady(texture, source, newData)
    }
}
