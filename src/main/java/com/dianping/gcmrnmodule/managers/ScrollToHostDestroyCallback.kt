/*
 * Cleans up scroll state when a module host is destroyed. Each listener in the events manager's
 * listenerMap is passed to cleanScrollListener with the wrapped host, and then the listener map
 * and the compensation map are emptied for every view tag, not only this host's.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.hostwrapper.MRNModuleBaseHostWrapper
import com.dianping.shield.dynamic.protocols.DynamicHostInterface
import com.dianping.shield.dynamic.protocols.HostDestroyCallback

internal class ScrollToHostDestroyCallback(private val wrapper : MRNModuleBaseHostWrapper, private val block : ScrollToBlock) : HostDestroyCallback {
    override fun onHostDestroy(dynamicHost: DynamicHostInterface) {
        for ((_, value) in block.eventsManager.listenerMap) {
            block.eventsManager.cleanScrollListener(value,wrapper)
        }
        block.eventsManager.listenerMap.clear()
        block.eventsManager.moduleScrollCompensation.clear()
    }

}
