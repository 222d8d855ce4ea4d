/*
 * Declares five nullable mutable properties that implementers such as TabCellInfo provide.
 */
package com.dianping.shield.dynamic.model.extra

interface ExposeInfo {
    var description: String?

    var subtitleColor: String?

    var exposePosition: Int?

    var detailText: String?

    var checked: Boolean?
}
