/*
 * Collects the background view info of sections and hands it, keyed by global position, to a
 * callback on the main thread. On each adapter notify, it registers start, per-section and end
 * handlers with the loop collector. Start clears the map, each section with a background view is
 * added, and end posts the map. Scrolling posts the same map again, and reset drops the collector,
 * the callback and all entries.
 */
package com.dianping.shield.manager.feature

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import androidx.recyclerview.widget.RecyclerView
import com.dianping.agentsdk.framework.BackgroundViewInfo
import com.dianping.shield.bridge.feature.AgentGlobalPositionInterface
import com.dianping.shield.entity.NodeInfo
import com.dianping.shield.node.cellnode.ShieldCellGroup
import com.dianping.shield.node.cellnode.ShieldViewCell
import com.dianping.shield.node.itemcallbacks.SectionBgViewMapCallback
import com.dianping.shield.preload.ShieldPreloadInterface

class HasBackgroundNodeCollector(private val agentGlobalPositionInterface: AgentGlobalPositionInterface) :
        CellManagerFeatureInterface,
        CellManagerScrollListenerInterface,
        ShieldPreloadInterface {

    var loopCellGroupsCollector: LoopCellGroupsCollector? = null

    var sectionBgViewMapCallback: SectionBgViewMapCallback? = null

    /**
     * The callback receives this live map itself, not a copy, so a later clear or put is visible
     * to whoever holds it.
     */
    private val backgroundViews: SparseArray<BackgroundViewInfo> = SparseArray()

    private val handler = Handler(Looper.getMainLooper())

    override fun onAdapterNotify(cellGroups: ArrayList<ShieldCellGroup>) {
        loopCellGroupsCollector?.onLoopStart {
            backgroundViews.clear()
        }

        loopCellGroupsCollector?.onLoopSection { _, shieldSection ->
            val backgroundViewInfo = shieldSection.backgroundViewInfo
            // Sections with no background info, or whose info has no view, are skipped.
            backgroundViewInfo ?: return@onLoopSection

            backgroundViewInfo.view ?: return@onLoopSection

            val cellParent = shieldSection.cellParent
            val info = NodeInfo.section(cellParent?.owner, shieldSection.sectionIndex)
            val globalPosition = agentGlobalPositionInterface.getGlobalPosition(info)
            // Keyed by the section's global position, so each section of an agent keeps its own
            // background.
            backgroundViews.put(globalPosition, backgroundViewInfo)
        }

        loopCellGroupsCollector?.onLoopEnd {
            //main thread
            handler.post {
                sectionBgViewMapCallback?.onBgViewMapUpdated(backgroundViews)
            }
        }
    }


    /**
     * After reset, notify calls do nothing and scroll posts deliver nothing until a new collector
     * and callback are assigned.
     */
    override fun reset() {
        loopCellGroupsCollector = null
        sectionBgViewMapCallback = null
        backgroundViews.clear()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        // Each scroll event posts the map again, even when no notify has happened since the last
        // post.
        handler.post {
            sectionBgViewMapCallback?.onBgViewMapUpdated(backgroundViews)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

    }

    override fun onCellAttached(shieldViewCell: ShieldViewCell) {

    }

    override fun onPreload() {

    }
}
