/*
 * Sets top and bottom margins and header or footer divider info for display nodes whose row
 * belongs to a StaggeredGridSection; nodes in other sections are left unchanged. The
 * "headerFooterView" switch chooses the path: when it is on, the section's position type decides
 * whether to apply or clear each side through the private helpers. When it is off, inline code
 * applies heights only. On both paths the first columnCount rows get the top margin and the last
 * columnCount content rows get the bottom margin. processNode always returns false.
 */
package com.dianping.shield.node.processor.impl.margin

import com.dianping.shield.config.HornFallbackSwitch
import com.dianping.shield.entity.CellType
import com.dianping.shield.extensions.staggeredgrid.StaggeredGridSection
import com.dianping.shield.node.PositionType
import com.dianping.shield.node.cellnode.ShieldDisplayNode
import com.dianping.shield.node.processor.impl.divider.DividerInfoProcessor

class StaggeredGridMarginProcessor : DividerInfoProcessor() {
    override fun processNode(dNode: ShieldDisplayNode): Boolean {
        val row = dNode.row
        val section = row?.section
        if (section is StaggeredGridSection) {
            if (HornFallbackSwitch.getInstance().isSwitchOn("headerFooterView")) {
                // SINGLE applies both sides, FIRST applies top and clears bottom, LAST applies
                // bottom and clears top, and any other position clears both.
                when (section.positionType()) {
                    PositionType.SINGLE -> {
                        applyTopMargin(dNode)
                        applyBottomMargin(dNode)
                    }
                    PositionType.FIRST -> {
                        applyTopMargin(dNode)
                        clearBottomMargin(dNode)
                    }
                    PositionType.LAST -> {
                        applyBottomMargin(dNode)
                        clearTopMargin(dNode)
                    }
                    else -> {
                        clearTopMargin(dNode)
                        clearBottomMargin(dNode)
                    }
                }
            } else {
                val headerHeight = section.headerHeight
                val footerHeight = section.footerHeight
                // The row cannot be null here, because a non-null section was read from it.
                val index = row!!.rowIndex()
                dNode.dividerConfigInfo?.topHeight = 0
                if (row.cellType == CellType.HEADER) {
                    dNode.dividerConfigInfo?.topHeight = headerHeight
                }
                // Only the first columnCount row indices get the top margin; with 2 columns,
                // indices 0 and 1.
                if (index >= 0 && index < section.columnCount()) {
                    dNode.hasTopMargin = true
                    dNode.topMargin = section.topMargin()
                    // With no header row, the header height becomes the top divider height on the
                    // top rows instead.
                    if (headerHeight > 0 && !section.hasHeader) {
                        dNode.dividerConfigInfo?.topHeight = headerHeight;
                    }
                } else {
                    dNode.topMargin = 0
                }
                val rows = section.rows
                val rowCount: Int = rows?.size ?: 0
                // Header and footer rows are subtracted to get the content row count; for example,
                // 10 rows with both a header and a footer give 8.
                val sectionRowCount = if (section.hasHeader) rowCount - 1 else rowCount
                val contentRowCount = if (section.hasFooter) sectionRowCount - 1 else sectionRowCount
                dNode.dividerConfigInfo?.bottomHeight = 0
                if (row.cellType == CellType.FOOTER) {
                    dNode.dividerConfigInfo?.bottomHeight = footerHeight
                }
                if (contentRowCount > 0 && index >= 0 && contentRowCount > index) {
                    // The last columnCount content rows count as bottom rows; with 8 content rows
                    // and 3 columns, indices 5, 6 and 7.
                    val isBottomRow = index >= contentRowCount - section.columnCount()
                    if (isBottomRow) {
                        dNode.hasBottomMargin = true
                        dNode.bottomMargin = section.bottomMargin()
                        // With no footer row, the footer height becomes the bottom divider height
                        // on the bottom rows instead.
                        if (footerHeight > 0 && !section.hasFooter) {
                            dNode.dividerConfigInfo?.bottomHeight = footerHeight;
                        }
                    } else {
                        dNode.bottomMargin = 0
                    }
                } else {
                    dNode.bottomMargin = 0
                }
            }
        }
        return false
    }

    /**
     * Resets only the bottom divider config and marks it as the last row; dNode.bottomMargin and
     * hasBottomMargin are not touched.
     */
    private fun clearBottomMargin(dNode: ShieldDisplayNode) {
        val dividerConfig = dNode.dividerConfigInfo
        dividerConfig?.bottomView = null
        dividerConfig?.bottomHeight = 0
        dividerConfig?.bottomStyle = null
        dividerConfig?.bottomIsLastRow = true
    }

    /**
     * Resets only the top divider config and marks it as the first row; dNode.topMargin and
     * hasTopMargin are not touched.
     */
    private fun clearTopMargin(dNode: ShieldDisplayNode) {
        val dividerConfig = dNode.dividerConfigInfo
        dividerConfig?.topView = null
        dividerConfig?.topHeight = 0
        dividerConfig?.topStyle = null
        dividerConfig?.topIsFirstRow = true
    }

    /**
     * Works like the inline top logic, but a section headerView, when present, is used in
     * preference to headerHeight.
     */
    private fun applyTopMargin(dNode: ShieldDisplayNode) {
        val row = dNode.row
        val section = row?.section
        if (section is StaggeredGridSection) {
            val headerView = section.headerView
            val headerHeight = section.headerHeight
            val index = row!!.rowIndex()
            val dividerConfig = dNode.dividerConfigInfo
            dividerConfig?.topHeight = 0
            if (row.cellType == CellType.HEADER) {
                if (headerView != null) {
                    dividerConfig?.topView = headerView
                } else {
                    dividerConfig?.topHeight = headerHeight
                }
            }
            if (index >= 0 && index < section.columnCount()) {
                dNode.hasTopMargin = true
                dNode.topMargin = section.topMargin()
                if (!section.hasHeader) {
                    if (headerView != null) {
                        dNode.dividerConfigInfo?.topView = headerView
                        // Among the top rows, only index 0 is flagged as the first row beside the
                        // header view.
                        dNode.dividerConfigInfo?.topIsFirstRow = index == 0;
                    } else if (headerHeight > 0) {
                        // headerHeight is used only when it is positive; otherwise the top height
                        // stays 0 from the reset above.
                        dNode.dividerConfigInfo?.topHeight = headerHeight
                    }
                }
            } else {
                dNode.topMargin = 0
            }
        }
    }

    /**
     * Mirrors applyTopMargin for the bottom side: the footer view is preferred to footerHeight,
     * and content rows exclude the header and footer rows.
     */
    private fun applyBottomMargin(dNode: ShieldDisplayNode) {
        val row = dNode.row
        val section = row?.section
        if (section is StaggeredGridSection) {
            val footerView = section.footerView
            val footerHeight = section.footerHeight
            val index = row!!.rowIndex()
            val rows = section.rows
            val rowCount: Int = rows?.size ?: 0
            val sectionRowCount = if (section.hasHeader) rowCount - 1 else rowCount
            val contentRowCount = if (section.hasFooter) sectionRowCount - 1 else sectionRowCount
            dNode.dividerConfigInfo?.bottomHeight = 0
            if (row.cellType == CellType.FOOTER) {
                if (footerView != null) {
                    dNode.dividerConfigInfo?.bottomView = footerView
                } else {
                    dNode.dividerConfigInfo?.bottomHeight = footerHeight
                }
            }
            // Rows outside the content range, and sections with no content rows, get a zero bottom
            // margin.
            if (contentRowCount > 0 && index >= 0 && contentRowCount > index) {
                val isBottomRow = index >= contentRowCount - section.columnCount()
                if (isBottomRow) {
                    dNode.hasBottomMargin = true
                    dNode.bottomMargin = section.bottomMargin()
                    if (!section.hasFooter) {
                        if (footerView != null) {
                            dNode.dividerConfigInfo?.bottomView = footerView
                            // Among the bottom rows, only the last content row (index
                            // contentRowCount - 1) is flagged as the last row beside the footer
                            // view.
                            dNode.dividerConfigInfo?.bottomIsLastRow = index == contentRowCount - 1;
                        } else if (footerHeight > 0){
                            dNode.dividerConfigInfo?.bottomHeight = footerHeight;
                        }
                    }
                } else {
                    dNode.bottomMargin = 0
                }
            } else {
                dNode.bottomMargin = 0
            }
        }
    }
}
