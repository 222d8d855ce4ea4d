/*
 * Describes a grid section by adding column count, spacings, reuse key, scrolling, margin and
 * section spacing to the shared fields inherited from BaseSectionInfo.
 */
package com.dianping.shield.dynamic.model.section

import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.dynamic.model.view.ReusableViewInfo

class GridSectionInfo : SectionInfo.BaseSectionInfo() {

    /**
     * cells
     */
    public var reusableViews: ArrayList<in ReusableViewInfo>? = null

    /**
     *列数
     */
    public var columnCount: Int = 0

    /**
     * Cell之间横向间距
     */
    public var columnSpacing: Int? = null

    /**
     * Cell之间竖向间距
     */
    public var rowSpacing: Int? = null

    public var reuseKey: String? = null

    /**
     *滑动开关
     */
    public var scrollEnabled: Boolean? = null

    /**
     *section内边距
     */
    public var margin: MarginInfo? = null

    /**
     *section间距
     */
    public var spacing: Int? = null

}
