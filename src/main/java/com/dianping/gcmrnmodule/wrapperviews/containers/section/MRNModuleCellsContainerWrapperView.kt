/*
 * Collects cell descriptions from its child wrapper views as a list container typed on CellInfo.
 * The base list container calls extractViewInfo for each child, and only cell item wrappers give a
 * value.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView
import com.dianping.gcmrnmodule.wrapperviews.containers.base.MRNModuleBaseListContainerWrapperView
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.MRNModuleCellItemWrapperView
import com.dianping.shield.dynamic.model.cell.CellInfo
import com.facebook.react.bridge.ReactContext

class MRNModuleCellsContainerWrapperView(reactContext: ReactContext) :
    MRNModuleBaseListContainerWrapperView<CellInfo>(reactContext) {

    /**
     * Cell item wrappers hand back their info cast to CellInfo, and a null info stays null. Any
     * other child kind yields null, so it adds no cell.
     */
    override fun extractViewInfo(childWrapperView: MRNModuleBaseWrapperView<*>): CellInfo? {
        if (childWrapperView is MRNModuleCellItemWrapperView) {
            return childWrapperView.info as CellInfo?
        }
        return null
    }
}
