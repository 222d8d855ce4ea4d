/*
 * Copies a TabRowItem's settings into a TabShieldRow, passing sizes through ViewUtils.b. It then
 * attaches DefaultTabRowViewPaintingCallback and a CommonContainerNodeData wrapping the row.
 * Several item fields land in differently named row fields, so any renaming must stay in step with
 * the names the painting callback reads from the row.
 */
package com.dianping.shield.component.extensions.tabs

import com.dianping.agentsdk.framework.ViewUtils
import com.dianping.picassomodule.widget.tab.SlideBarStyle
import com.dianping.shield.component.extensions.common.CommonContainerNodeData
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.impl.row.RowNodeProcessor
import com.dianping.shield.node.useritem.RowItem
import com.dianping.shield.node.useritem.ViewItem

class TabRowNodeProcessor : RowNodeProcessor() {
    /**
     * Only a TabRowItem paired with a TabShieldRow is filled; other pairs pass through unchanged,
     * and false is returned either way.
     */
    override fun m(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        if (rowItem is TabRowItem && shieldRow is TabShieldRow) {
            shieldRow.defaultSelectedIndex = rowItem.defaultSelectedIndex
            shieldRow.selectedIndex = rowItem.selectedIndex
            rowItem.slideBarStyle?.let { style ->
                shieldRow.slideBarStyle = SlideBarStyle()
                // A value of -1 is kept as-is so the painting callback's -1 defaults still apply;
                // h has no such check and is always converted.
                if (style.c != -1) {
                    shieldRow.slideBarStyle?.c = ViewUtils.b(c(), style.c)
                }
                if (style.b != -1) {
                    shieldRow.slideBarStyle?.b = ViewUtils.b(c(), style.b)
                }
                shieldRow.slideBarStyle?.a = style.a
                shieldRow.slideBarStyle?.e = style.e
                shieldRow.slideBarStyle?.d = style.d
                shieldRow.slideBarStyle?.f = style.f
                shieldRow.slideBarStyle?.g = style.g
                shieldRow.slideBarStyle?.h = ViewUtils.b(c(), style.h)
                shieldRow.slideBarStyle?.i = style.i
            }
            shieldRow.slideBarItem = rowItem.slideBarItem
            // The row's tabSpacing comes from slideBarHeight, titleSpacing from itemSpacing,
            // itemSpacing from tabMargin and tabMargin from tabSpacing. The painting callback
            // passes the row's titleSpacing and itemSpacing to u.
            shieldRow.tabSpacing = ViewUtils.b(c(), rowItem.slideBarHeight)
            shieldRow.titleSpacing = ViewUtils.b(c(), rowItem.itemSpacing)
            shieldRow.itemSpacing = ViewUtils.b(c(), rowItem.tabMargin)
            shieldRow.tabMargin = ViewUtils.b(c(), rowItem.tabSpacing)
            shieldRow.startPadding = ViewUtils.b(c(), rowItem.startPadding)
            shieldRow.bottomPadding = ViewUtils.b(c(), rowItem.bottomPadding)
            shieldRow.topPadding = ViewUtils.b(c(), rowItem.topPadding)
            shieldRow.endPadding = ViewUtils.b(c(), rowItem.endPadding)
            shieldRow.extraOffset = rowItem.extraOffset
            shieldRow.scrollOffset = rowItem.scrollOffset
            shieldRow.tabHeight = ViewUtils.b(c(), rowItem.tabHeight)
            // Summed before conversion: tabHeight 45 with slideBarHeight 3 and no spacing or
            // padding gives ViewUtils.b of 48.
            shieldRow.totalHeight = ViewUtils.b(c(), rowItem.tabHeight + rowItem.slideBarHeight + rowItem.tabSpacing + rowItem.topPadding + rowItem.bottomPadding)
            shieldRow.layoutListener = rowItem.layoutListener
            shieldRow.itemSelectedListener = rowItem.itemSelectedListener
            shieldRow.f = rowItem.g
            shieldRow.titleInfo = rowItem.titleInfo
            shieldRow.tabClickCallback = rowItem.tabClickCallback
            shieldRow.tabClickData = rowItem.tabClickData
            // leftPadding takes the item's titleSpacing.
            shieldRow.leftPadding = ViewUtils.b(c(), rowItem.titleSpacing)
            shieldRow.tabWidths = rowItem.tabWidths
            shieldRow.titleInfo?.q(shieldRow.tabWidths)
            // When j is set, the tab list is built from l.a for indexes 0 until k, so a k of 0
            // gives an empty list; otherwise rowItem.a is used as it stands.
            if (rowItem.j) {
                val list = ArrayList<ViewItem>()
                for (i in 0 until rowItem.k) {
                    list.add(rowItem.l.a(i))
                }
                shieldRow.L(list)
            } else {
                shieldRow.L(rowItem.a)
            }
            shieldRow.B = DefaultTabRowViewPaintingCallback()
            shieldRow.K(CommonContainerNodeData(shieldRow))
        }
        return false
    }
}
