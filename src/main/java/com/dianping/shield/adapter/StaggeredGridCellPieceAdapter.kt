/*
 * Wraps a PieceAdapter for a staggered grid, using the optional StaggeredGridCellInfoInterface to
 * find sections whose cells are enabled and span more than one column. For those sections, rows
 * are reported as not linkable to their neighbours, while the section link types are forced to
 * link to next and previous. Every other case falls back to the wrapped behaviour.
 * updateSpanLayout then decides per row whether the item view fills the whole width or takes one
 * column.
 */
package com.dianping.shield.adapter

import android.content.Context

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.dianping.agentsdk.adapter.WrapperPieceAdapter
import com.dianping.agentsdk.framework.LinkType
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter
import com.dianping.shield.entity.CellType
import com.dianping.shield.feature.StaggeredGridCellInfoInterface

class StaggeredGridCellPieceAdapter(context: Context, pieceAdapter: PieceAdapter, extraInterface: StaggeredGridCellInfoInterface?)
    : WrapperPieceAdapter<StaggeredGridCellInfoInterface>(context, pieceAdapter, extraInterface) {
    var layoutManager: StaggeredGridLayoutManager? = null

    override fun isLinkableToPrevious(sectionIndex: Int, rowIndex: Int): Boolean {
        return when {
            // With span count 2 in an enabled section this returns false whatever the wrapped
            // adapter says. A span count of 1, a disabled section or a missing interface falls
            // through to super.
            extraInterface != null && isCellEnabled(sectionIndex) && extraInterface.getSpanCount(sectionIndex) > 1 -> false
            else -> super.isLinkableToPrevious(sectionIndex, rowIndex)
        }
    }

    override fun isLinkableToNext(sectionIndex: Int, rowIndex: Int): Boolean {
        return when {
            extraInterface != null && isCellEnabled(sectionIndex) && extraInterface.getSpanCount(sectionIndex) > 1 -> false
            else -> super.isLinkableToNext(sectionIndex, rowIndex)
        }
    }

    override fun getNextLinkType(sectionIndex: Int): LinkType.Next? {
        return when {
            // Multi-column sections always link to the next section and to the previous one,
            // whatever the wrapped adapter would return.
            extraInterface != null && isCellEnabled(sectionIndex) && extraInterface.getSpanCount(sectionIndex) > 1 -> LinkType.Next.LINK_TO_NEXT
            else -> super.getNextLinkType(sectionIndex)
        }
    }

    override fun getPreviousLinkType(sectionIndex: Int): LinkType.Previous? {
        return when {
            extraInterface != null && isCellEnabled(sectionIndex) && extraInterface.getSpanCount(sectionIndex) > 1 -> LinkType.Previous.LINK_TO_PREVIOUS
            else -> super.getPreviousLinkType(sectionIndex)
        }
    }

    override fun updateSpanLayout(basicHolder: MergeSectionDividerAdapter.BasicHolder?, sectionIndex: Int, rowIndex: Int) {
        super.updateSpanLayout( basicHolder, sectionIndex,rowIndex)

        // Loading-more rows are never full span when the interface exists. Normal rows are not
        // full span only in enabled sections with more than one column. Every other row, and every
        // row when the interface is null, spans the full width.
        if (extraInterface != null && (getCellType(sectionIndex, rowIndex) == CellType.LOADING_MORE ||
                        (getCellType(sectionIndex, rowIndex) == CellType.NORMAL && isCellEnabled(sectionIndex) && extraInterface.getSpanCount(sectionIndex) > 1))) {
            // avoid LoadingMoreCell and Tile type cell taking up all horizontal space
            (StaggeredGridLayoutManager.LayoutParams((basicHolder?.itemView?.layoutParams)).also {
                it.setFullSpan(false)
            }.also {
                // Building StaggeredGridLayoutManager.LayoutParams from the current params and
                // assigning them back is what makes the full-span flag reach the layout manager.
                basicHolder?.itemView?.layoutParams = it
            })
        } else {
            // For example, a normal row in a section with span count 1 ends up here and fills the
            // whole width.
            StaggeredGridLayoutManager.LayoutParams((basicHolder?.itemView?.layoutParams)).also {
                it.setFullSpan(true)
            }.also {
                basicHolder?.itemView?.layoutParams = it
            }
        }
    }

}
