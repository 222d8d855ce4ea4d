/*
 * When run, starts a refresh on the wrapper's feature; a null feature makes it do nothing.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.hostwrapper.MRNModuleBaseHostWrapper

class SimulateDragRefreshPostRunnable(private val wrapper: MRNModuleBaseHostWrapper) : Runnable {
    override fun run() {
        wrapper.getFeature()?.startRefresh()
    }
}
