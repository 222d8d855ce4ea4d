/*
 * Selects a tab on a resolved container's host agent, using the "index" option and the
 * UPDATE_PROPS reason.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.protocols.MRNModuleContainerProtocol
import com.dianping.picassomodule.widget.tab.TabSelectReason
import com.dianping.shield.dynamic.protocols.DynamicTabChassisInterface
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock

class SelectTabBlock(
        private val map: ReadableMap,
        private val eventsManager: MRNModuleEventsManager,
        private val options: ReadableMap
) : UIBlock {

    override fun execute(manager: NativeViewHierarchyManager) {
        val view = manager.resolveView(map.getInt("gdm_reactTag"))
        if (view is MRNModuleContainerProtocol) {
            view.hostInterface?.run {
                // Nothing happens if the index is missing, or if the agent is null or not a
                // DynamicTabChassisInterface. The index is passed on without a range check.
                if (!options.hasKey("index")) {
                    return
                }
                val index = options.getInt("index")
                holoAgent()?.run {
                    if (this is DynamicTabChassisInterface) {
                        selectTab(index, TabSelectReason.UPDATE_PROPS)
                    }
                }
            }
        }
    }
}
