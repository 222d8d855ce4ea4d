/*
 * Holds page-level settings for a modules view: scrolling, paging and loading state, the title
 * bar, separator and drag refresh, the header, footer and surrounding extra views, and the module
 * key layout. The class is abstract and implements DiffableInfo, so it is used only through
 * subclasses. Nearly every property is nullable and null by default, which keeps an absent value
 * apart from false or zero. The exceptions are expanded and locked, which start as false.
 */
package com.dianping.shield.dynamic.model.vc

import com.dianping.shield.component.entity.ExtraScrollArea
import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.model.extra.MPTInfo
import com.dianping.shield.dynamic.model.view.DragRefreshViewInfo
import com.dianping.shield.dynamic.model.view.ExtraViewInfo
import com.dianping.shield.dynamic.model.view.ViewInfo

abstract class BaseModulesVCInfo : DiffableInfo {

    var scrollOffset: Int? = null

    var scaleFactor: Float? = null

    var pageSize: Int? = null

    var maxWidth: Int? = null

    var indexes: List<Int>? = null

    var animated: Boolean? = null

    var allowsScroll: Boolean? = null

    var prefetch: Boolean? = null

    var limit: Int? = null

    var loadingMore: Boolean? = null

    var progress: Float? = null

    /**
     * 二级中间区扩展区域
     */
    var scrollArea: ExtraScrollArea? = null

    var title: String? = null

    var keys: Array<String>? = null

    /**
     * A nested list: each inner list is one group of ModuleKeyUnionType entries, and the outer
     * list orders those groups.
     */
    var moduleKeys: List<List<ModuleKeyUnionType>>? = null

    var separator: SeparatorLineInfo? = null

    var settings: ModulesVCSettingInfo? = null

    var dragRefresh: DragRefreshInfo? = null

    var titleBar: TitleBarInfo? = null

    /**
     * 位置信息
     */
    var index: Int? = null

    /**
     * 数据源标签
     */
    var tag: String? = null

    /**
     * 内容描述
     */
    var description: String? = null

    /**
     * MPTInfo
     */
    var mptInfo: MPTInfo? = null

    var editable: Boolean? = null

    var enabled: Boolean? = null

    var highlighted: Boolean? = null

    var selectable: Boolean? = null

    var caption: String? = null

    var reversed: Boolean? = null

    var headerView: ViewInfo? = null

    var footerView: ViewInfo? = null

    var leadingView: ExtraViewInfo? = null

    var trailingView: ExtraViewInfo? = null

    var overlayView: ExtraViewInfo? = null

    var backgroundView: ExtraViewInfo? = null

    var dragRefreshView: DragRefreshViewInfo? = null

    var loaded: Boolean? = null

    var duration: Int? = null

    /**
     * Starts as false rather than null, as locked below does too.
     */
    var expanded: Boolean? = false

    var locked: Boolean? = false

}
