/*
 * Event with optional JSON params for a view tag, named onRefreshSuccess.
 */
package com.dianping.gcmrnmodule.wrapperviews.events

import org.json.JSONObject

class OnRefreshSuccessEvent(viewTag: Int, params: JSONObject?): BaseEvent(viewTag, params) {
    override fun getEventName(): String {
        return EVENT_NAME
    }

    companion object{
        const val EVENT_NAME = "onRefreshSuccess"
    }
}
