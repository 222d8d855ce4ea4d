/*
 * On scroll events, pushes a status update to every hot zone item manager and agent manager of the
 * adapter. It passes true, so they notify, only when no scroll is in progress or a scroll has just
 * settled to idle.
 */
package com.dianping.shield.manager.feature

import androidx.recyclerview.widget.RecyclerView
import com.dianping.shield.node.adapter.ShieldDisplayNodeAdapter
import kotlin.jvm.JvmField

class HotZoneScrollListener(private val nodeAdapter: ShieldDisplayNodeAdapter) : CellManagerScrollListenerInterface {

    /**
     * Java sees this as a plain field, and this class only ever clears it.
     */
    @JvmField
    var scrolling = false

    fun notifyHotZones(needNotify: Boolean) {
        val itemHotZones = nodeAdapter.getHotZoneItemManagers()
        val agentHotZones = nodeAdapter.getHotZoneAgentManagers()
        itemHotZones.values.forEach {
            it.updateStatus(needNotify)
        }
        agentHotZones.values.forEach {
            it.updateStatus(needNotify)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (!scrolling) {
            notifyHotZones(true)
        } else {
            notifyHotZones(false)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        //if scroll to stop ,callback all hot zone items
        if (scrolling && newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyHotZones(true)
            scrolling = false
        } else {
            // Any other state change, or an idle state while the flag is already false, gives a
            // silent update. For example, scrolling true with newState DRAGGING leaves the flag
            // set.
            notifyHotZones(false)
        }
    }
}
