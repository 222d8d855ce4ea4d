/*
 * Plain ScrollEvent implementation whose properties all start null, so every has-check extension
 * returns false until an identifier is set to a non-empty string.
 */
package com.dianping.shield.dynamic.model.extra

class ScrollEventInfo: ScrollEvent {
    override var scrollType:Int? = null
    override var cellId:String? = null
    override var viewId:String? = null
    override var sectionId:String? = null
    override var rowId:String? = null
    override var key2:String? = null
}
