/*
 * Nullable property contract for one tab, extending DiffableInfo. It mixes text, icon, size, color
 * and badge settings with nested child and content views.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.model.extra.ColorUnionType

interface TabInfo : DiffableInfo {

    var title: String?
    var subtitle: String?
    var iconUrl: String?

    var titleColor: String?
    var selectedColor: Int?
    var selected: Boolean?
    var maxCount: Int?
    var badgeCount: Int?
    var spacing: Int?

    var titleView: ExtraViewUnionType.ExtraViewInfo?
    var iconView: ExtraViewUnionType.ExtraViewInfo?

    var tabWidth: Int?

    /**
     * Tab控件高度
     */
    var tabHeight: Int?

    var ratio: Double?

    var iconWidth: Int?
    var iconHeight: Int?

    /**
     * 滚动Tab的指示器宽度
     */
    var indicatorWidth: Int?
    var offset: Int?
    var backgroundGradient: ColorUnionType.GradientColorInfo?

    var children: ArrayList<in TabViewInfo>?

    var enabled3: Boolean?
    var animated: Boolean?

    /**
     * 是否显示徽章
     */
    var showBadge: Boolean?

    /**
     * Tab的内容视图
     */
    var contentView: ViewInfo?

    /**
     * 选中的Tab下标
     */
    var position: Int?
}
