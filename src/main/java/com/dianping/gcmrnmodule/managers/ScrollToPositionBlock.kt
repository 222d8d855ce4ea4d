/*
 * Scrolls a resolved container to a position given in dp, converted to pixels, and settles the
 * caller's promise. When the "enableBounceSwitch" switch is on, negative positions go to the page
 * container's bounce scroll, which settles the promise through a finish listener. Every other case
 * uses the feature scroller and resolves at once. If the view is not a container or has no host,
 * the promise is left unsettled.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.protocols.MRNModuleContainerProtocol
import com.dianping.gcmrnmodule.utils.ReadableMapHelper
import com.dianping.shield.component.interfaces.OnScrollFinishListener
import com.dianping.shield.component.widgets.container.CommonPageContainer
import com.dianping.shield.config.HornFallbackSwitch
import com.dianping.shield.entity.AgentScrollerParams
import com.dianping.util.ViewUtils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock

internal class ScrollToPositionBlock(
        private val map: ReadableMap,
        private val eventsManager: MRNModuleEventsManager,
        private val promise: Promise?
) : UIBlock {

    override fun execute(manager: NativeViewHierarchyManager) {
        val view = manager.resolveView(map.getInt("gdm_reactTag"))
        if (view is MRNModuleContainerProtocol) {
            view.hostInterface?.run {
                val context = hostContext()
                val offsetPX = ViewUtils.dpToPx(context, ReadableMapHelper.getFloatOr(map, "position", 0))
                val animated = ReadableMapHelper.getBooleanOr(map, "animated", false)
                // Three states: null when the key is absent, otherwise the given boolean, falling
                // back to false.
                val extraScrollAreaAutoExpand = if (map.hasKey("autoExpandScrollArea")) {
                    ReadableMapHelper.getBooleanOr(map, "autoExpandScrollArea", false)
                } else null
                // Only the bounce path uses this listener. It rejects with an "error" code when
                // the target is not reached and resolves with null when the scroll finishes.
                val scrollFinishListener = object : OnScrollFinishListener {
                    override fun onScrollFailed() {
                        promise?.reject("error", "没有滚动到目标位置")
                    }

                    override fun onScrollFinished() {
                        promise?.resolve(null)
                    }
                }
                // With the switch off, negative positions take the feature-scroller branch as
                // well. In the bounce branch the offset is flipped: -20 dp at density 2 gives
                // offsetPX -40, so bounceScrollTo receives 40. If the page container is not a
                // CommonPageContainer, nothing scrolls and the promise stays unsettled.
                val enableBounceFunction = HornFallbackSwitch.getInstance().isSwitchOn("enableBounceSwitch")
                // A negative offset scrolls into the bounce area of the container
                if (offsetPX < 0 && enableBounceFunction) {
                    (pageContainer() as? CommonPageContainer)?.bounceScrollTo(0, -offsetPX, animated, scrollFinishListener, extraScrollAreaAutoExpand)
                } else {
                    // The offset is negated for the scroller: 30 dp at density 2 gives offsetPX
                    // 60, which is sent as offset -60 with auto offset off.
                    getFeature()?.scrollTo(AgentScrollerParams
                            .toPage()
                            .setAutoOffset(false)
                            .setOffset(-offsetPX)
                            .setSmooth(animated))
                    // This scroll has no finish callback; the promise is resolved once it is asked.
                    promise?.resolve(null)
                }
            }
        }
    }
}
