/*
 * Abstract diffable model of one module: its sections, header, footer, background, overlay and
 * empty views, hover and pop views, layout sizes, colours, sticky flags, scroll flags and
 * statistics info. Every field is nullable and starts null, so an unset value stays distinct from
 * zero, false or an empty list.
 */
package com.dianping.shield.dynamic.model.module

import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.dianping.shield.dynamic.model.extra.MGEInfo
import com.dianping.shield.dynamic.model.section.SectionInfo
import com.dianping.shield.dynamic.model.view.HoverViewInfo
import com.dianping.shield.dynamic.model.view.PopViewInfo
import com.dianping.shield.dynamic.model.view.ViewInfo

abstract class BaseModuleInfo : DiffableInfo {
    /**
     * A null list and an empty list are distinct states.
     */
    var sections: ArrayList<SectionInfo>? = null
    var hoverView: HoverViewInfo? = null
    var popView: PopViewInfo? = null
    var headerHeight: Int? = null
    var footerHeight: Int? = null
    var sectionSpacing: Int? = null
    var columnCount: Int? = null
    var rowCount: Int? = null
    var scrollable: Boolean? = null
    var name: String? = null
    /**
     * Statistics payload; the sendModelClick and sendModelView extensions accept it even when it
     * is null.
     */
    var mgeInfo: MGEInfo? = null
    var bottomMargin: Int? = null
    var backgroundColor: ColorUnionType? = null
    var highlightColor: ColorUnionType? = null
    var stickyHeader:Boolean? = null
    var stickyFooter:Boolean? = null
    var zIndex:Int? = null

    var headerView:ViewInfo? = null
    var footerView:ViewInfo? = null
    var backgroundView:ViewInfo? = null
    var overlayView:ViewInfo? = null
    var emptyView:ViewInfo? = null
    /**
     * Free-form extra values with no fixed keys in this class.
     */
    var extras: HashMap<String, Any>? = null
    var autoScroll:Boolean? = null
    var animated:Boolean? = null //是否开启动画
}
