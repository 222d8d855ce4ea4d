/*
 * Mutable layout and style settings for a module view, such as margins, heights, colors, grid
 * columns and spacing. Every field is nullable and starts null, so an unset value stays distinct
 * from zero.
 */
package com.dianping.shield.dynamic.model.vc

import com.dianping.shield.dynamic.model.extra.ColorUnionType
import java.io.Serializable

open class ModulesVCSettingInfo{
    var leftMargin: Int? = null
    var rightMargin: Int? = null
    var bottomMargin: Int? = null
    var topMargin: Int? = null

    var cellHeight: Int? = null

    var footerHeight: Int? = null
    var backgroundColor: ColorUnionType? = null
    var separatorColor: ColorUnionType? = null

    var columnCount: Int? = null
    var rowSpacing: Int? = null
    var columnSpacing: Int? = null
    var showScrollBar: Boolean? = null
    var extras: HashMap<String, Serializable>? = null
}
