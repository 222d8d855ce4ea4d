/*
 * Builds an extra scroll area from the request map and applies it to a resolved container's page
 * container, when that page container is a CommonPageContainer.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.protocols.MRNModuleContainerProtocol
import com.dianping.gcmrnmodule.wrapperviews.base.buildExtraScrollArea
import com.dianping.shield.component.widgets.container.CommonPageContainer
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock

class SetExtraScrollAreaBlock(private val map: ReadableMap): UIBlock {
    override fun execute(manager: NativeViewHierarchyManager) {
        val view = manager.resolveView(map.getInt("gdm_reactTag"))
        if (view is MRNModuleContainerProtocol) {
            view.hostInterface?.run {
                // The area is built before the type check, so it is built even when the page
                // container cannot take it and is then discarded.
                val area = buildExtraScrollArea(map, null)
                (pageContainer() as? CommonPageContainer)?.setExtraScrollArea(area)
            }
        }
    }
}
