/*
 * Scrolls a resolved container's host agent to the top, chosen by the "type" option. "pageTop"
 * first resets the agent's global feature without animation and then scrolls the agent's own
 * feature. "moduleTop" scrolls only the global feature. The global feature is used only when the
 * agent implements PageComposeInterface.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.protocols.MRNModuleContainerProtocol
import com.dianping.shield.components.scrolltab.PageComposeInterface
import com.dianping.shield.entity.AgentScrollerParams
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock

internal class ScrollToTopBlock(
        private val map: ReadableMap,
        private val eventsManager: MRNModuleEventsManager,
        private val options: ReadableMap
) : UIBlock {

    override fun execute(manager: NativeViewHierarchyManager) {
        val view = manager.resolveView(map.getInt("gdm_reactTag"))
        if (view is MRNModuleContainerProtocol) {
            view.hostInterface?.apply {
                // Without a type nothing scrolls. A type other than the two handled ones matches
                // no branch and is ignored too.
                if (!options.hasKey("type")) {
                    return
                }
                val type = options.getString("type")
                // "animated" is read with no fallback, so the options are expected to carry it
                // whenever a type is given.
                val animated = options.getBoolean("animated")
                val agent = holoAgent()
                when (type) {
                    "pageTop" -> {
                        (agent as? PageComposeInterface)?.getGlobalFeature()?.scrollTo(AgentScrollerParams.toPage().setAutoOffset(true).setOffset(0).setSmooth(false))
                        // In "pageTop" only this second scroll honours the animated flag; the
                        // reset above is always immediate.
                        agent?.getFeature()?.scrollTo(AgentScrollerParams.toPage().setAutoOffset(true).setOffset(0).setSmooth(animated))

                    }
                    "moduleTop" -> {
                        (agent as? PageComposeInterface)?.getGlobalFeature()?.scrollTo(AgentScrollerParams.toPage().setAutoOffset(true).setOffset(0).setSmooth(animated))
                    }
                }
            }
        }
    }
}
