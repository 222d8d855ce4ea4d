/*
 * Fills in the header part of a display node's divider settings based on the row's place in its
 * section. For the first or only row, it picks a header view or gap and a header divider, falling
 * back from section settings to cell settings to theme defaults. For last and middle rows, it
 * clears those header fields. The node is changed in place, and false is returned on every path.
 */
package com.dianping.shield.node.processor.impl.divider

import android.content.Context

import com.dianping.shield.config.HornFallbackSwitch
import com.dianping.shield.node.DividerThemePackage
import com.dianping.shield.node.PositionType
import com.dianping.shield.node.cellnode.DividerConfigInfo
import com.dianping.shield.node.cellnode.ShieldDisplayNode

class HeaderGapProcessor(private val context: Context, private val dividerThemePackage: DividerThemePackage) : DividerInfoProcessor() {
    override fun processNode(data: ShieldDisplayNode): Boolean {
        // Created here if missing so that the safe-call assignments below always have an object to
        // write to.
        if (data.dividerConfigInfo == null) {
            data.dividerConfigInfo = DividerConfigInfo()
        }

        // Only FIRST and SINGLE rows get header content; any position type not listed keeps its
        // current header fields.
        when (data.positionType()) {
            PositionType.FIRST, PositionType.SINGLE -> {
                val sectionPackage = data.rowParent?.sectionParent
                val headerView = sectionPackage?.headerView
                // A missing value becomes -1 to mark it unset, but 0 is a valid height: a section
                // headerHeight of 0 gives headerGap 0 even if the cell's headerGap is 8.
                val sectionHeaderHeight = sectionPackage?.headerHeight ?: -1
                val cellHeaderHeight = sectionPackage?.cellParent?.headerGap ?: -1

                // A section header view, used only when the switch is on, takes priority over
                // every gap, and headerGap is left untouched in that case.
                if (HornFallbackSwitch.getInstance().isSwitchOn("headerFooterView") && headerView != null) {
                    data.dividerConfigInfo?.headerView = headerView
                } else if (sectionHeaderHeight >= 0) {
                    data.dividerConfigInfo?.headerGap = sectionHeaderHeight
                } else if (cellHeaderHeight >= 0) {
                    data.dividerConfigInfo?.headerGap = cellHeaderHeight
                } else {
                    data.dividerConfigInfo?.headerGap = dividerThemePackage.defaultHeaderGap
                }

                // header divider: section first, then cell, then theme defaults

                var processedHeaderDivider = false
                val sectionHeaderDivider = sectionPackage?.headerDivider
                if (sectionHeaderDivider != null) {
                    data.dividerConfigInfo?.headerDivider = sectionHeaderDivider
                    processedHeaderDivider = true
                } else {
                    val cellHeaderDivider = sectionPackage?.cellParent?.headerDivider
                    if (cellHeaderDivider != null) {
                        data.dividerConfigInfo?.headerDivider = cellHeaderDivider
                        processedHeaderDivider = true
                    }
                }

                // If no divider came from the section or the cell, the theme's header divider is
                // used before its general default.
                if (!processedHeaderDivider) {
                    if (dividerThemePackage.defaultHeaderDivider != null) {
                        data.dividerConfigInfo?.headerDivider = dividerThemePackage.defaultHeaderDivider
                    } else {
                        data.dividerConfigInfo?.headerDivider = dividerThemePackage.defaultDivider
                    }
                }
            }

            // These rows have a row above them in the section, so the header view, gap and divider
            // are all reset.
            PositionType.LAST, PositionType.MIDDLE -> {
                data.dividerConfigInfo?.headerView = null
                data.dividerConfigInfo?.headerGap = 0
                data.dividerConfigInfo?.headerDivider = null
            }
            else -> {

            }
        }

        return false
    }
}
