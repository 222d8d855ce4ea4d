/*
 * Title bar text and colors, all nullable and null until set.
 */
package com.dianping.shield.dynamic.model.vc

open class TitleBarInfo {
    var title: String? = null
    var textColor: Int? = null
    var backgroundColor: Int? = null
}
