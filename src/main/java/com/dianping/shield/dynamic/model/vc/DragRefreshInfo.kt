/*
 * Open holder for two nullable drag-refresh settings, both unset by default.
 */
package com.dianping.shield.dynamic.model.vc

public open class DragRefreshInfo {

    var hasDragRefresh: Boolean? = null

    var offset: Int? = null
}
