/*
 * Hides a row's top and bottom dividers based on its section's divider show type and the node's
 * position type, in two passes: the first decides the top divider and the second the bottom one.
 * The passes only ever set the flags to false, so a value set to true elsewhere is kept whenever
 * no case matches. The method always returns false.
 */
package com.dianping.shield.node.processor.impl.divider

import com.dianping.shield.node.PositionType
import com.dianping.shield.node.cellnode.ShieldDisplayNode
import com.dianping.shield.node.useritem.DividerStyle.ShowType

class SectionDividerShowTypeProcessor : DividerInfoProcessor() {

    override fun processNode(data: ShieldDisplayNode): Boolean {
        data.rowParent?.let {
            when (it?.sectionParent?.dividerShowType) {
                // NO_TOP and MIDDLE drop the top divider only on a FIRST or SINGLE node, so inner
                // and last nodes keep theirs.
                ShowType.NO_TOP, ShowType.MIDDLE -> when(data.positionType()) {
                            PositionType.FIRST,  PositionType.SINGLE -> it.topDividerShown = false
                            else -> {
                            }
                        }
                ShowType.NONE -> it.topDividerShown = false
                else -> {
                }
            }
        }
        data.rowParent?.let {
            when (it?.sectionParent?.dividerShowType) {
                // NO_BOTTOM and MIDDLE drop the bottom divider only on a LAST or SINGLE node.
                ShowType.NO_BOTTOM, ShowType.MIDDLE -> when(data.positionType()) {
                            PositionType.LAST,  PositionType.SINGLE -> it.bottomDividerShown = false
                            else -> {
                            }
                        }
                // TOP_BOTTOM clears the bottom divider on FIRST and MIDDLE nodes, so LAST and
                // SINGLE nodes keep theirs.
                ShowType.TOP_BOTTOM -> when(data.positionType()) {
                            PositionType.FIRST,  PositionType.MIDDLE -> it.bottomDividerShown = false
                            else -> {
                            }
                        }
                ShowType.NONE -> it.bottomDividerShown = false
                else -> {
                }
            }
        }

        return false
    }
}
