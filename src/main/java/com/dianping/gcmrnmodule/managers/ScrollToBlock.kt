/*
 * Scrolls a module container to a given section and row on the UI thread. execute reads the scroll
 * options from args, converts the dp insets to pixels, places the target item against the
 * currently visible range and packs everything into a ScrollParam. When useStartScroll is set it
 * runs the events manager's startScroll path, with scroll-compensation state and a host destroy
 * callback. Otherwise it runs the simpler scrollToFunction path. The events manager's currViewTag
 * is shared state: it is written here and read back into the parameter.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.protocols.MRNModuleContainerProtocol
import com.dianping.gcmrnmodule.utils.ReadableMapHelper
import com.dianping.shield.entity.NodeInfo
import com.dianping.util.ViewUtils
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock

/**
 * eventsManager is not private so that ScrollToHostDestroyCallback can reach its listener and
 * compensation maps.
 */
internal class ScrollToBlock(private val args: ReadableMap,
                             val eventsManager: MRNModuleEventsManager,
                             private val tag : String,
                             private val useStartScroll : Boolean) : UIBlock {

    override fun execute(nativeViewHierarchyManager: NativeViewHierarchyManager) {
        var view = nativeViewHierarchyManager.resolveView(args.getInt("gdm_reactTag"))
        // The tag is stored before the container type check, so it is updated even when the view
        // is not a module container.
        eventsManager.currViewTag = args.getInt("gdm_reactTag")
        if(view is MRNModuleContainerProtocol){
            val host = view.hostInterface
            if(host != null){

                // Missing keys fall back to row 0, section 0, no animation, no auto offset and
                // scroll position 0.
                var row = ReadableMapHelper.getInt(args, "row", 0)
                var section = ReadableMapHelper.getInt(args, "section", 0)
                var animated = ReadableMapHelper.getBoolean(args, "animated", false)
                var autoOffset = ReadableMapHelper.getBoolean(args, "autoOffset", false)
                var scrollPosition = ReadableMapHelper.getInt(args, "scrollPosition", 0)
                var autoExpandScrollArea = ReadableMapHelper.getBoolean(args, "autoExpandScrollArea", false)

                var insetMap = if (args.hasKey("inset")) {
                    args.getMap("inset")
                } else {
                    null
                }
                // Inset values arrive in dp and are converted to pixels, with 0 as the default for
                // each side.
                var topInset = ViewUtils.dpToPx(host.hostContext, ReadableMapHelper.getInt(insetMap, "top", 0).toFloat())
                var bottomInset = ViewUtils.dpToPx(host.hostContext, ReadableMapHelper.getInt(insetMap, "bottom", 0).toFloat())

                // This is 0 when there is no page container view, and a zero height later turns
                // scroll compensation off.
                val scHeight = host.pageContainer?.containerView?.height ?: 0
                var scrollParam = eventsManager.ScrollParam()
                var posType: MRNModuleEventsManager.ModulePosition
                var innerDel相对Position = 0
                var modulePosition = -1
                var moduleFirstPos = -1
                var moduleLastPos = -1
                var touchBottom = true
                // If the host feature or agent is null, all three positions stay -1 and
                // innerDel相对Position stays 0.
                host.feature?.apply hostFeature@{
                    host.agent?.apply {
                        var nodeInfo = NodeInfo.row(this,section,row)
                        modulePosition = this@hostFeature.getNodeGlobalPosition(nodeInfo)
                        var positionBounds = this@hostFeature.getItemVerticalBounds(modulePosition)
                        var firstPos = positionBounds?.first ?: 0
                        var lastPos = positionBounds?.second ?: 0
                        // The value is the span between the target item's vertical bounds, and it
                        // is 0 when the bounds are unknown.
                        innerDel相对Position = lastPos - firstPos
                        moduleFirstPos = feature?.findFirstVisibleItemPosition(false)?:-1
                        moduleLastPos = feature?.findLastVisibleItemPosition(false)?:-1
                    }
                }
                // With visible positions 3..10, a target at 2 is Top, at 12 is BOTTOM and at 6 is
                // Middle; when all three are -1, the case falls through to Middle.
                if(modulePosition <= moduleFirstPos && modulePosition < moduleLastPos){
                    posType = MRNModuleEventsManager.ModulePosition.Top
                }else if(modulePosition >= moduleLastPos && modulePosition > moduleFirstPos){
                    posType = MRNModuleEventsManager.ModulePosition.BOTTOM
                }else{
                    posType = MRNModuleEventsManager.ModulePosition.Middle
                    // Only a middle target can skip the scroll, and it does so when scrollPosition
                    // equals the AUTO ordinal.
                    touchBottom = scrollPosition != MRNModuleEventsManager.ScrollStatus.AUTO.ordinal
                }
                scrollParam.modulePosition = posType
                scrollParam.hostWrapper = host
                scrollParam.tag = tag
                scrollParam.section = section
                scrollParam.row = row
                scrollParam.topInset = topInset
                scrollParam.bottomInset = bottomInset
                scrollParam.containerHeight = scHeight
                scrollParam.autoOffset = autoOffset
                scrollParam.animated = animated
                scrollParam.scrollPosition = scrollPosition
                scrollParam.viewTag = eventsManager.currViewTag
                scrollParam.needScroll = touchBottom
                if(useStartScroll){
                    when{
                        // Compensation for this view tag is turned off for a TOP request, a
                        // non-zero innerDel相对Position or a zero container height. In every other
                        // case it is turned on and a scroll listener is added.
                        scrollPosition == MRNModuleEventsManager.ScrollStatus.TOP.ordinal || innerDel相对Position != 0 -> {
                            eventsManager.moduleScrollCompensation[eventsManager.currViewTag] = false
                        }
                        scHeight == 0 -> {
                            eventsManager.moduleScrollCompensation[eventsManager.currViewTag] = false
                        }
                        else -> {
                            eventsManager.moduleScrollCompensation[eventsManager.currViewTag] = true
                            eventsManager.addScrollListener(scrollParam)
                        }
                    }
                    eventsManager.startScroll(scrollParam,innerDel相对Position)
                    // On host destruction this callback removes the registered listeners and
                    // clears the compensation state.
                    host.addDestroyCallback(ScrollToHostDestroyCallback(host,this))
                }else{
                    // This path passes the top inset separately and touches neither the
                    // compensation map nor any listener.
                    eventsManager.scrollToFunction(scrollParam,topInset)
                }
            }
        }
    }

}
