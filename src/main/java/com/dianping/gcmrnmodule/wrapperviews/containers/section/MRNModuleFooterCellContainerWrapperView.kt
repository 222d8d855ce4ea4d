/*
 * Holds the single footer cell of a section as an item container typed on CellInfo. The base item
 * container pulls that cell's data through extractViewInfo.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section

import android.annotation.SuppressLint
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView
import com.dianping.gcmrnmodule.wrapperviews.containers.base.MRNModuleBaseItemContainerWrapperView
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.MRNModuleCellItemWrapperView
import com.dianping.shield.dynamic.model.cell.CellInfo
import com.facebook.react.bridge.ReactContext

@SuppressLint("ViewConstructor")
class MRNModuleFooterCellContainerWrapperView(reactContext: ReactContext) :
    MRNModuleBaseItemContainerWrapperView<CellInfo>(reactContext) {

    /**
     * Only a cell item wrapper child gives a CellInfo, through a cast of its info, and null info
     * stays null. Other children give null, so no footer cell is taken from them.
     */
    override fun extractViewInfo(childWrapperView: MRNModuleBaseWrapperView<*>): CellInfo? {
        if (childWrapperView is MRNModuleCellItemWrapperView) {
            return childWrapperView.info as CellInfo?
        }
        return null
    }
}
