/*
 * Runs on the native view side to tell a resolved view that the refresh with the given id has
 * finished. The view can be a container or a drag-refresh item view.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.protocols.MRNModuleContainerProtocol
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.dragrefresh.MRNModuleDragRefreshViewItemWrapperView
import com.dianping.shield.dynamic.protocols.DynamicRefreshInterface
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock

class RefreshCompleteBlock(
        private val map: ReadableMap
) : UIBlock {
    override fun execute(manager: NativeViewHierarchyManager) {
        val view = manager.resolveView(map.getInt("gdm_reactTag"))
        val refreshId = map.getString("refreshId")
        // A missing refreshId does nothing. The id arrives as a string and must parse as an
        // integer, since String.toInt throws otherwise.
        if (refreshId != null) {
            // A container forwards the id only if its host's chassis implements
            // DynamicRefreshInterface; views of any other type are ignored.
            if (view is MRNModuleContainerProtocol) {
                view.hostInterface?.run {
                    (dynamicChassis() as? DynamicRefreshInterface)?.onRefreshComplete(refreshId.toInt())
                }
            } else if (view is MRNModuleDragRefreshViewItemWrapperView) {
                view.onRefreshComplete(refreshId.toInt())
            }
        }
    }
}
