/*
 * Mutable model that overrides inherited key, id and scroll-type properties as nullable vars, all
 * null until set, and implements ScrollEvent.
 */
package com.dianping.shield.dynamic.model.vc

import com.dianping.shield.dynamic.model.extra.ScrollEvent

open class ModulesVCInfo : BaseModulesVCInfo(), ScrollEvent {
    override var key: String? = null
    override var cellId: String? = null
    override var viewId: String? = null
    override var sectionId: String? = null
    override var rowId: String? = null
    override var key2 : String? = null
    override var scrollType: Int? = null
}
