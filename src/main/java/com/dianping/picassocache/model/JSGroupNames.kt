/*
 * Stores a list of group names with a time and app version, and converts them to and from a
 * DPObject. Both directions use the singular key "groupName" for the array.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject

class JSGroupNames {
    var groupNames: Array<String>? = null
    var time: Long = 0
    var appVersion = 0

    /**
     * groupNames keeps whatever getStringArray returns, so it may be null, unlike in the
     * positional constructor.
     */
    constructor(dpObject: DPObject) {
        groupNames = dpObject.getStringArray("groupName")
        time = dpObject.getLong("time")
        appVersion = dpObject.getInt("appVersion")
    }

    constructor(names: Array<String>, time: Long, appVersion: Int) {
        this.groupNames = names
        this.time = time
        this.appVersion = appVersion
    }

    fun toDpObject(): DPObject {
        return DPObject().edit()
            .putStringArray("groupName", groupNames)
            .putLong("time", time)
            .putInt("appVersion", appVersion)
            .generate()
    }
}
