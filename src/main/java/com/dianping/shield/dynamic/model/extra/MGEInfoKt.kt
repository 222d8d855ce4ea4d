/*
 * Extension functions that report an MGEInfo as a click or view event. Each builds a page key from
 * the given context, gets the channel named by the info's category, and writes the event id,
 * params and label to it.
 */
package com.dianping.shield.dynamic.model.extra

import android.app.Activity
import android.content.Context

import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil

/**
 * Does nothing when the receiver is null; a null context is still passed on to the page key call.
 */
fun MGEInfo?.sendModelClick(context: Activity?) {
    if (this != null) {
        val pageInfoKey = AppUtil.generatePageInfoKey(context);
        val channel = Statistics.getChannel(this.getCategory());
        channel.writeModelClick(pageInfoKey, this.getEventId(), this.getParams(), this.getLabel())
    }
}

fun MGEInfo?.sendModelView(context: Context?) {
    if (this != null) {
        val pageInfoKey = AppUtil.generatePageInfoKey(context);
        val channel = Statistics.getChannel(this.getCategory());
        channel.writeModelView(pageInfoKey, this.getEventId(), this.getParams(), this.getLabel())
    }
}
