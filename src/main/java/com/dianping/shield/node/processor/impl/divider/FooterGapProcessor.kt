/*
 * Fills in the footer part of a display node's divider settings based on where the row sits in its
 * section. For the last or only row, it picks a footer view or gap and a footer divider, trying
 * the section settings first, then the cell settings, then the theme defaults. For first and
 * middle rows, it clears those footer fields. The node is changed in place, and the method always
 * returns false.
 */
package com.dianping.shield.node.processor.impl.divider

import android.content.Context

import com.dianping.shield.config.HornFallbackSwitch
import com.dianping.shield.node.DividerThemePackage
import com.dianping.shield.node.PositionType
import com.dianping.shield.node.cellnode.DividerConfigInfo
import com.dianping.shield.node.cellnode.ShieldDisplayNode

class FooterGapProcessor(private val context: Context, private val dividerThemePackage: DividerThemePackage) : DividerInfoProcessor() {
    override fun processNode(data: ShieldDisplayNode): Boolean {
        // Created here if missing so that the safe-call assignments below have a target.
        if (data.dividerConfigInfo == null) {
            data.dividerConfigInfo = DividerConfigInfo()
        }
        // Only LAST and SINGLE rows get footer content; any position type not listed leaves the
        // footer fields unchanged.
        when(data.positionType()) {
            PositionType.LAST, PositionType.SINGLE -> {
                val sectionPackage = data.rowParent?.sectionParent
                val footerView = sectionPackage?.footerView
                // A missing height becomes -1 so the checks below treat it as unset, while 0
                // counts as set: a section footerHeight of 0 gives footerGap 0 even if the cell's
                // footerGap is 12.
                val sectionFooterHeight = sectionPackage?.footerHeight ?:-1
                val cellFooterHeight = sectionPackage?.cellParent?.footerGap ?: -1
                // When the switch is on and a section footer view exists, that view is used and
                // footerGap is left as it was.
                if (HornFallbackSwitch.getInstance().isSwitchOn("headerFooterView") && footerView != null) {
                    data.dividerConfigInfo?.footerView = footerView
                } else if (sectionFooterHeight >= 0) {
                    data.dividerConfigInfo?.footerGap = sectionFooterHeight
                } else if (cellFooterHeight >= 0) {
                    data.dividerConfigInfo?.footerGap = cellFooterHeight
                } else {
                    data.dividerConfigInfo?.footerGap = dividerThemePackage.defaultFooterGap
                }

                // footer divider: section first, then cell, then theme defaults

                var processedFooterDivider = false

                val sectionFooterDivider = sectionPackage?.footerDivider
                if (sectionFooterDivider != null) {
                    data.dividerConfigInfo?.footerDivider = sectionFooterDivider
                    processedFooterDivider = true
                } else {
                    val cellFooterDivider = sectionPackage?.cellParent?.footerDivider
                    if(cellFooterDivider != null) {
                        data.dividerConfigInfo?.footerDivider = cellFooterDivider
                        processedFooterDivider = true
                    }
                }

                // If neither the section nor the cell gave a divider, the theme's footer divider
                // is used before its general default.
                if (!processedFooterDivider) {
                    if (dividerThemePackage.defaultFooterDivider != null) {
                        data.dividerConfigInfo?.footerDivider = dividerThemePackage.defaultFooterDivider
                    } else {
                        data.dividerConfigInfo?.footerDivider = dividerThemePackage.defaultDivider
                    }
                }
            }
            // These rows have another row after them in the section, so all three footer fields
            // are reset, replacing any earlier values.
            PositionType.FIRST, PositionType.MIDDLE -> {
                data.dividerConfigInfo?.footerView = null
                data.dividerConfigInfo?.footerGap = 0
                data.dividerConfigInfo?.footerDivider = null
            }
            else -> {

            }
        }

        return false
    }
}
