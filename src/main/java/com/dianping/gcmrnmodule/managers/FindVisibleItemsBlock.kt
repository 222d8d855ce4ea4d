/*
 * Reports to a JavaScript promise which list items of one module are on screen and where they sit.
 * On the UI thread, execute resolves the React tag to a module container and asks the host agent's
 * feature for the visible item range. It clips that range to the module's own positions and builds
 * one JSON entry per item, holding its index path and three frames in dp. The entries are resolved
 * as a map under "visibleItems". An unusable range or a thrown exception rejects the promise.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.protocols.MRNModuleContainerProtocol
import com.dianping.shield.entity.NodeInfo
import com.dianping.util.ViewUtils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock
import com.meituan.android.mrn.utils.ConversionUtil

import org.json.JSONArray
import org.json.JSONObject

/**
 * The call's inputs are held until React runs the block. args must carry an int "gdm_reactTag" and
 * params may carry "completelyVisible"; with a null promise, nothing is reported back.
 */
internal class FindVisibleItemsBlock(private val args: ReadableMap,
                                         private val eventsManager: MRNModuleEventsManager,
                                         private val params: ReadableMap,
                                         private val promise: Promise?) : UIBlock {

    override fun execute(nativeViewHierarchyManager: NativeViewHierarchyManager) {
        // If the view is not a module container, or the host is null, the call ends without
        // settling the promise.
        var view = nativeViewHierarchyManager.resolveView(args.getInt("gdm_reactTag"))
        if(view is MRNModuleContainerProtocol){
            var host = view.hostInterface
            if(host != null){
                var agent = host.agent
                // When "completelyVisible" is absent it defaults to false, so partly visible items
                // count as visible.
                var completelyResponseWeak = if(params.hasKey("completelyVisible"))params.getBoolean("completelyVisible") else false
                var modulePositionTop = agent?.feature?.findFirstVisibleItemPosition(completelyResponseWeak) ?: -1
                var modulePositionBottom = agent?.feature?.findLastVisibleItemPosition(completelyResponseWeak) ?: -1

                // The fully visible bounds are always queried, because each item's
                // "completelyVisible" flag is tested against them whatever the request flag is.
                var modulePositionCompletelyTop = agent?.feature?.findFirstVisibleItemPosition(true) ?: -1
                var modulePositionCompletelyBottom = agent?.feature?.findLastVisibleItemPosition(true) ?: -1

                // -1 marks a missing agent, feature or node position, and later forces a
                // rejection.
                var moduleFirstPos = if(agent != null) agent.feature?.getNodeGlobalPosition(NodeInfo.agent(agent)) ?: -1 else -1
                var moduleLastPos = eventsManager.getModuleLastPos(moduleFirstPos,agent)

                // The visible range is intersected with the module's range; for example, visible
                // 5..12 with module 8..15 gives 8..12.
                var validModulePositionTop = Math.max(if(completelyResponseWeak) modulePositionCompletelyTop else modulePositionTop, moduleFirstPos)
                var validModulePositionBottom = Math.min(if(completelyResponseWeak) modulePositionCompletelyBottom else modulePositionBottom, moduleLastPos)

                val pagePos = intArrayOf(0, 0)
                agent?.feature?.pageContainerLayout?.getLocationOnScreen(pagePos)
                var visibleItemsArray = JSONArray()
                try {
                    // The promise is rejected instead of iterating when any needed position is
                    // unknown or the intersection is empty, as when the module lies wholly off
                    // screen.
                    if(modulePositionTop == -1 || modulePositionBottom == -1 || moduleFirstPos == -1 || validModulePositionBottom < validModulePositionTop){
                        promise?.reject("error","cause:firstPos=$modulePositionTop;lastPos=$modulePositionBottom;moduleFirstPos=$moduleFirstPos")
                    } else {
                        for (index in validModulePositionTop..validModulePositionBottom) {
                            var innerView = agent?.feature?.findViewAtPosition(index)
                            var nodeInfo = agent?.feature?.getNodeInfo(index)

                            // If there is no node info, the entry gets section -1 and row -3.
                            var section = nodeInfo?.sectionIndex ?: -1
                            var row = nodeInfo?.rowIndex ?: -3


                            var innerViewItem = JSONObject()
                            innerViewItem.put("completelyVisible",modulePositionCompletelyTop <= index && modulePositionCompletelyBottom >= index)

                            var indexPath = JSONObject()
                            indexPath.put("section",section)
                            indexPath.put("row",row)
                            innerViewItem.put("indexPathInModule",indexPath)

                            // The screen coordinates stay 0,0 when no view is found at this
                            // position.
                            var innerViewPos = intArrayOf(0, 0)
                            innerView?.getLocationOnScreen(innerViewPos)

                            val frameInWindow = JSONObject()
                            frameInWindow.put("x", ViewUtils.pxToDp(host.hostContext, innerViewPos[0].toFloat()))
                            frameInWindow.put("y", ViewUtils.pxToDp(host.hostContext, innerViewPos[1].toFloat()))
                            // A missing view gives a width or height of -1, which is then passed
                            // through the dp conversion.
                            frameInWindow.put("width", ViewUtils.pxToDp(host.hostContext, innerView?.width?.toFloat()?: -1f))
                            frameInWindow.put("height", ViewUtils.pxToDp(host.hostContext, innerView?.height?.toFloat()?: -1f))

                            innerViewItem.put("frameInWindow", frameInWindow)

                            var pagePosition = agent?.feature?.getItemVerticalBounds(index)

                            val pageFrameInPageContent = JSONObject()
                            // Here x is measured from the page container's left edge on screen. y
                            // comes from the item's vertical bounds in the page content and falls
                            // back to -1 before conversion.
                            pageFrameInPageContent.put("x", ViewUtils.pxToDp(host.hostContext, (innerViewPos[0] - pagePos[0]).toFloat()))
                            pageFrameInPageContent.put("y", ViewUtils.pxToDp(host.hostContext, pagePosition?.first?.toFloat()?: -1f))
                            pageFrameInPageContent.put("width", ViewUtils.pxToDp(host.hostContext, innerView?.width?.toFloat()?: -1f))
                            pageFrameInPageContent.put("height", ViewUtils.pxToDp(host.hostContext, innerView?.height?.toFloat()?: -1f))

                            innerViewItem.put("frameInPageContent", pageFrameInPageContent)

                            val pageFrameInPage = JSONObject()
                            pageFrameInPage.put("x", ViewUtils.pxToDp(host.hostContext, (innerViewPos[0] - pagePos[0]).toFloat()))
                            // Both offsets subtract the page container's screen location, which is
                            // read once before the loop.
                            pageFrameInPage.put("y", ViewUtils.pxToDp(host.hostContext, (innerViewPos[1] - pagePos[1]).toFloat()))
                            pageFrameInPage.put("width", ViewUtils.pxToDp(host.hostContext, innerView?.width?.toFloat()?: -1f))
                            pageFrameInPage.put("height", ViewUtils.pxToDp(host.hostContext, innerView?.height?.toFloat()?: -1f))

                            innerViewItem.put("frameInPage", pageFrameInPage)

                            visibleItemsArray.put(innerViewItem)
                        }
                    }
                }catch (e : Exception){
                    promise?.reject("error",e.message)
                    e.printStackTrace()
                }
                // The collected items are resolved even after a rejection above
                var res = JSONObject()
                res.put("visibleItems", visibleItemsArray)
                promise?.resolve(ConversionUtil.jsonObjectToMap(res))
            }
        }


    }

}
