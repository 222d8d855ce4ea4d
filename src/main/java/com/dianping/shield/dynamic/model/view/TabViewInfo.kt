/*
 * Tab view whose tabTitle is stored in the private tabId field; it also holds a nullable
 * IndexPath.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.entity.IndexPath

class TabViewInfo : ViewInfo(), TabViewInfoProps {
    private var tabId: String? = null

    /**
     * Writing tabTitle overwrites tabId, because both names share one stored value.
     */
    override var tabTitle: String?
        get() = tabId
        set(value) {
            tabId = value
        }
    override var indexPath: IndexPath? = null

}
