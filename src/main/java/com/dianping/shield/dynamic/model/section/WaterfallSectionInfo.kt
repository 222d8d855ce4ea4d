/*
 * Describes a waterfall section by adding columns, spacings, reuse key, scrolling, margin, section
 * spacing, visibility and insert and delete animation types to BaseSectionInfo. These fields are
 * declared again here rather than shared with GridSectionInfo, so a change to one class does not
 * carry over to the other.
 */
package com.dianping.shield.dynamic.model.section

import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.dynamic.model.view.ReusableViewInfo
import com.dianping.shield.node.adapter.animator.AnimationType

public class WaterfallSectionInfo : SectionInfo.BaseSectionInfo() {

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

    /**
     * section是否显示
     */
    public var visible: Boolean? = false

    /**
     * section插入动画类型
     */
    public var insertAnimation: AnimationType? = null

    /**
     * section删除动画类型
     */
    public var deleteAnimation: AnimationType? = null

}
