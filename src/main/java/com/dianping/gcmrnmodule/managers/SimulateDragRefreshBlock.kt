/*
 * Mimics a pull-to-refresh on a resolved container. It jumps the feature list to position 0 with
 * offset 0 and no animation, then posts a SimulateDragRefreshPostRunnable to the main handler,
 * which starts the refresh later.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.protocols.MRNModuleContainerProtocol
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock

internal class SimulateDragRefreshBlock(private val map: ReadableMap) : UIBlock {
    override fun execute(manager: NativeViewHierarchyManager) {
        val view = manager.resolveView(map.getInt("gdm_reactTag"))
        if (view is MRNModuleContainerProtocol) {
            view.hostInterface?.run {
                // Scroll back to the top first, then trigger the refresh on the next main loop pass
                getFeature()?.scrollToPositionWithOffset(0, 0, false)
                // The posted runnable holds this host wrapper, so the refresh later starts on the
                // same host the block resolved.
                MRNModuleEventsManager.mainHandler()
                        .post(SimulateDragRefreshPostRunnable(this))
            }
        }
    }
}
