/*
 * Describes a plain section made of a cell list, adding visibility, insert and delete animation
 * types, stickiness and collapsibility to the shared section fields.
 */
package com.dianping.shield.dynamic.model.section

import com.dianping.shield.dynamic.model.cell.CellInfo
import com.dianping.shield.node.adapter.animator.AnimationType

public class NormalSectionInfo : SectionInfo.BaseSectionInfo() {

    /**
     * cells
     */
    public var cells: ArrayList<CellInfo>? = null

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

    /**
     * 是否悬浮
     */
    public var sticky: Boolean? = null

    public var collapsible: Boolean? = null

}
