/*
 * Watches a page container's scroll offset and emits a "setAnchor" event whenever the offset moves
 * across the anchor position. The event carries the identifier and a reach flag. The last reach
 * state is kept in the events manager's reachStatusMap under the host wrapper's reachKey, so
 * listeners sharing a key also share that state.
 */
package com.dianping.gcmrnmodule.managers

import androidx.recyclerview.widget.RecyclerView
import com.dianping.agentsdk.framework.PageContainerInterface
import com.dianping.gcmrnmodule.hostwrapper.MRNModuleBaseHostWrapper
import com.dianping.gcmrnmodule.managers.MRNModuleEventsManager.ReachStatus.NOT_REACH
import com.dianping.gcmrnmodule.managers.MRNModuleEventsManager.ReachStatus.REACH
import com.dianping.shield.feature.PositionInfoInterface
import com.facebook.react.bridge.WritableNativeMap

class SetAnchorScrollListener(
        private val pci: PageContainerInterface,
        private val position: Int,
        private val wrapper: MRNModuleBaseHostWrapper,
        private val identifier: String,
        private val outer: SetAnchorBlock
) : RecyclerView.OnScrollListener() {

    // Emits a "setAnchor" event only when the anchor position is crossed in either direction
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Page containers without PositionInfoInterface never report anything.
        if (pci is PositionInfoInterface) {
            val offset = pci.currentOffset()
            val data = WritableNativeMap()
            // A null state counts as either side, so the first scroll always records a state and
            // emits once. For example, offset 120 with position 100 records REACH and sends reach
            // true, while offset 80 records NOT_REACH and sends reach false.
            if (outer.eventsManager.reachStatusMap[wrapper.reachKey()] == null ||
                    outer.eventsManager.reachStatusMap[wrapper.reachKey()] == NOT_REACH) {
                if (offset >= position) {
                    outer.eventsManager.reachStatusMap[wrapper.reachKey()] = REACH
                    data.putBoolean("reach", true)
                    outer.eventsManager.emitEvent("setAnchor", WritableNativeMap().also {
                        it.putString("identifier", identifier)
                        it.putMap("data", data)
                    })
                }
            }
            // The state is read again here, so a REACH set just above is not reversed within the
            // same call, because this branch needs the opposite offset test. A repeat scroll on
            // the same side emits nothing.
            if (outer.eventsManager.reachStatusMap[wrapper.reachKey()] == null ||
                    outer.eventsManager.reachStatusMap[wrapper.reachKey()] == REACH) {
                if (offset < position) {
                    outer.eventsManager.reachStatusMap[wrapper.reachKey()] = NOT_REACH
                    data.putBoolean("reach", false)
                    outer.eventsManager.emitEvent("setAnchor", WritableNativeMap().also {
                        it.putString("identifier", identifier)
                        it.putMap("data", data)
                    })
                }
            }
        }
    }
}
