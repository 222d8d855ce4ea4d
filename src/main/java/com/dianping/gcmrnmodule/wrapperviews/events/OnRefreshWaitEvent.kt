/*
 * Refresh event for a view tag and refresh id, named onRefreshNeedToWait.
 */
package com.dianping.gcmrnmodule.wrapperviews.events

class OnRefreshWaitEvent(viewTag: Int, refreshId: Long): OnRefreshEvent(viewTag, refreshId){

    override fun getEventName(): String {
        return EVENT_NAME
    }

    companion object{
        const val EVENT_NAME = "onRefreshNeedToWait"
    }
}
