/*
 * Registers an anchor on a resolved container. The position is converted from dp to pixels. A
 * SetAnchorScrollListener is then added to the recycler-view page container to report when
 * scrolling crosses that position under the given identifier.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.agentsdk.pagecontainer.RecyclerViewPageContainerInterface
import com.dianping.gcmrnmodule.protocols.MRNModuleContainerProtocol
import com.dianping.gcmrnmodule.utils.ReadableMapHelper
import com.dianping.util.ViewUtils
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock

class SetAnchorBlock(
        private val map: ReadableMap,
        val eventsManager: MRNModuleEventsManager
) : UIBlock {

    override fun execute(manager: NativeViewHierarchyManager) {
        val view = manager.resolveView(map.getInt("gdm_reactTag"))
        if (view is MRNModuleContainerProtocol) {
            view.hostInterface?.run {
                val context = hostContext()
                val position = ViewUtils.dpToPx(context, ReadableMapHelper.getFloatOr(map, "position", 0))
                val identifier = ReadableMapHelper.getStringOr(map, "identifier", "")
                val pci = pageContainer()
                if (pci is RecyclerViewPageContainerInterface) {
                    // Each execution adds one more listener, and none is removed here, so repeated
                    // calls for the same container stack listeners. The block itself is passed so
                    // the listener can reach its events manager.
                    pci.addOnScrollListener(SetAnchorScrollListener(pci, position, this, identifier, this@SetAnchorBlock))
                }
            }
        }
    }
}
