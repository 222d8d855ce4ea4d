/*
 * Wraps a PieceAdapter and adds, per section, an optional header cell at local position 0 and an
 * optional footer cell at the last position, as extraInterface reports. Most per-cell methods use
 * makePair to turn an outer position into the wrapped adapter's coordinates and getCellType to
 * spot extra cells. They answer extra cells themselves and pass the rest to the wrapped adapter.
 * View types form three bands: header types from 0, footer types after the header type count, then
 * wrapped types shifted by both counts; onCreateViewHolder, getCellTypeByPosition and getPosition
 * undo that shift.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dianping.agentsdk.framework.DividerInfo;
import com.dianping.agentsdk.framework.SectionExtraCellDividerOffsetInterface;
import com.dianping.agentsdk.framework.SectionExtraCellInterface;
import com.dianping.agentsdk.framework.SectionExtraTopDividerCellInterface;
import com.dianping.agentsdk.sectionrecycler.divider.DividerInfoInterface;
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.entity.CellType;

public class ExtraCellPieceAdapter extends WrapperPieceAdapter<SectionExtraCellInterface> {
    /**
     * When set, supplies left and right offsets for the divider bounds and rects of extra cells,
     * and wins over extraInterface's own offsets.
     */
    protected SectionExtraCellDividerOffsetInterface cellDividerOffset;
    protected SectionExtraTopDividerCellInterface topDividerCell;
    /**
     * When set, answers getDividerInfo for header and footer cells; inner cells always go to the
     * wrapped adapter.
     */
    protected DividerInfoInterface dividerInfo;
    public ExtraCellPieceAdapter(@NonNull Context context,PieceAdapter pieceAdapter, SectionExtraCellInterface sectionHeaderFinalCellInterface) {
        super(context, pieceAdapter, sectionHeaderFinalCellInterface);
    }

    public void setDividerInfo(DividerInfoInterface dividerInfo) {
        this.dividerInfo = dividerInfo;
    }

    public void setCellDividerOffset(SectionExtraCellDividerOffsetInterface cellDividerOffset) {
        this.cellDividerOffset = cellDividerOffset;
    }

    public void setTopDividerCell(SectionExtraTopDividerCellInterface topDividerCell) {
        this.topDividerCell = topDividerCell;
    }


    @Override
    public CellType getCellType(int section, int position) {
        // Example: a section with header and footer over 3 wrapped items has 5 cells; position 0
        // is HEADER, 4 is FOOTER and 2 maps to wrapped position 1. The footer test uses the
        // unshifted position against that full count.
        int localPos = position;
        if (extraInterface != null) {
            if (extraInterface.hasHeaderForSection(section)) {
                if (localPos == 0) {
                    return CellType.HEADER;
                } else {
                    localPos -= 1;
                }
            }

            if (extraInterface.hasFooterForSection(section)
                    && position == getItemCount(section) - 1) {
                return CellType.FOOTER;
            }
        }
        return super.getCellType(section, localPos);
    }

    @Override
    public CellType getCellTypeByPosition(int position) {
        // Here position is a view type in the banded layout, e.g. with 2 header and 1 footer
        // types, 0 and 1 are HEADER, 2 is FOOTER and 5 is wrapped type 2. extraInterface must be
        // non-null, as it is read without a check.
        if (position < extraInterface.getHeaderViewTypeCount()) {
            return CellType.HEADER;
        } else if (position < extraInterface.getHeaderViewTypeCount() + extraInterface.getFooterViewTypeCount()) {
            return CellType.FOOTER;
        } else {
            return super.getCellTypeByPosition(position - extraInterface.getHeaderViewTypeCount() - extraInterface.getFooterViewTypeCount());
        }
    }

    // The extra header cell is marked by position -1, the extra footer cell by -2.
    @Override
    public Pair<Integer, Integer> makePair(int section, int position) {
        // Inner cells shift down by one when the section has a header, so position 3 becomes
        // (section, 2); without extraInterface the pair passes through unchanged.
        int localSection = section;
        int localPos = position;
        if (extraInterface != null) {
            if (extraInterface.hasHeaderForSection(section)) {
                if (localPos == 0) {
                    return new Pair<>(localSection, -1);
                } else {
                    localPos -= 1;
                }
            }

            if (extraInterface.hasFooterForSection(section)
                    && position == getItemCount(section) - 1) {
                return new Pair<>(localSection, -2);
            }
        }

        return super.makePair(localSection, localPos);
    }

    @Override
    public Drawable getDividerDrawable(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (extraInterface != null) {
            CellType cellType = getCellType(section, position);
            // Extra cells get a divider only when extraInterface implements
            // SectionExtraTopDividerCellInterface, otherwise none. Without extraInterface no divider
            // is returned at all, even for inner cells.
            if (extraInterface instanceof SectionExtraTopDividerCellInterface
                    && (cellType == CellType.HEADER || cellType == CellType.FOOTER)) {
                return ((SectionExtraTopDividerCellInterface) extraInterface).getExtraCellDivider(pair.first);
            } else if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
                return null;
            }
            // Inner cells are asked in the wrapped adapter's coordinates taken from the pair.
            return super.getDividerDrawable(pair.first, pair.second);
        }

        return null;
    }

    @Override
    public Drawable getTopDividerDrawable(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (extraInterface != null && extraInterface instanceof SectionExtraTopDividerCellInterface) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER) {
                return ((SectionExtraTopDividerCellInterface) extraInterface).getHeaderTopDivider(pair.first);
            } else if (cellType == CellType.FOOTER) {
                return ((SectionExtraTopDividerCellInterface) extraInterface).getFooterTopDivider(pair.first);
            }
        }
        // Extra cells reach this line only when extraInterface does not implement
        // SectionExtraTopDividerCellInterface, and then the wrapped adapter receives position -1
        // or -2.
        return super.getTopDividerDrawable(pair.first, pair.second);
    }


    @Override
    public long getItemId(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (extraInterface != null) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER) {
                // Extra cells take the low ids: header 2 × section, footer 2 × section + 1, so
                // with 3 sections they use 0 to 5.
                return section * 2;
            } else if (cellType == CellType.FOOTER) {
                return section * 2 + 1;
            }
        }
        // Adds 2 × section count to the wrapped id; with 3 sections a wrapped id 0 becomes 6, just
        // above the largest extra-cell id 5.
        return super.getItemId(pair.first, pair.second) + getSectionCount() * 2;
    }

    @Override
    public int getItemViewType(int section, int localPos) {
        int localSection = section;
        int position = localPos;
        if (extraInterface != null) {
            // Example with 2 header and 1 footer types: a header returns its own type in 0 to 1, a
            // footer returns 2 plus its footer type, and an inner cell returns 3 plus the wrapped
            // type, after position is shifted past the header.
            if (localPos == 0 && extraInterface.hasHeaderForSection(localSection)) {
                return extraInterface.getHeaderViewType(localSection);
            }

            if (localPos == getItemCount(localSection) - 1 && extraInterface.hasFooterForSection(localSection)) {
                return extraInterface.getHeaderViewTypeCount() + extraInterface.getFooterViewType(localSection);
            }

            if (extraInterface.hasHeaderForSection(localSection)) {
                position -= 1;
            }

            return extraInterface.getHeaderViewTypeCount() + extraInterface.getFooterViewTypeCount() + (super.getItemViewType(localSection, position));
        }
        // Without extraInterface the wrapped view types are returned unshifted.
        return super.getItemViewType(section, position);
    }

    @Override
    public int getItemCount(int section) {
        // Each header and each footer adds one cell on top of the wrapped count, so a section
        // gains at most two cells.
        int finalCount = 0;
        if (extraInterface != null) {
            if (extraInterface.hasHeaderForSection(section))
                finalCount += 1;
            if (extraInterface.hasFooterForSection(section))
                finalCount += 1;
        }
        return super.getItemCount(section) + finalCount;
    }


    @Override
    public DividerInfo getDividerInfo(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (dividerInfo != null) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
                // Extra cells are passed to dividerInfo with the -1 or -2 marker as position;
                // without dividerInfo they fall through to the wrapped adapter with that same
                // marker.
                return dividerInfo.getDividerInfo(cellType, pair.first, pair.second);
            }
        }
        return super.getDividerInfo(pair.first, pair.second);
    }

    @Override
    public boolean isFloatable(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (extraInterface != null) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER) {
                return extraInterface.isHeaderFloatable(pair.first);
            } else if (cellType == CellType.FOOTER) {
                // A footer cell is always floatable; only the header asks extraInterface.
                return true;
            }
        }
        return super.isFloatable(pair.first, pair.second);
    }

    @Override
    public boolean isSticky(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (extraInterface != null) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER) {
                // Header and footer stickiness are asked separately of extraInterface, keyed by
                // the section.
                return extraInterface.isHeaderSticky(pair.first);
            } else if (cellType == CellType.FOOTER) {
                return extraInterface.isFooterSticky(pair.first);
            }
        }
        return super.isSticky(pair.first, pair.second);
    }

    @Override
    public void bindViewHolder(MergeSectionDividerAdapter.BasicHolder holder, int section, int position) {
        // Extra cells are bound by extraInterface and return early, so the wrapped adapter never
        // binds their -1 or -2 position.
        Pair<Integer, Integer> pair = makePair(section, position);
        if (extraInterface != null) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER) {
                // The parent handed over is the item view's current parent, which is null if the
                // view isn't attached.
                extraInterface.updateHeaderView(holder.itemView, pair.first, (ViewGroup) holder.itemView.getParent());
                return;
            } else if (cellType == CellType.FOOTER) {
                extraInterface.updateFooterView(holder.itemView, pair.first, (ViewGroup) holder.itemView.getParent());
                return;
            }
        }
        super.bindViewHolder(holder, pair.first, pair.second);
    }

    @Override
    public boolean isClickable(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (extraInterface != null) {
            CellType cellType = getCellType(section, position);
            // Extra cells are never clickable; isSelectable below applies the same rule.
            if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
                return false;
            }
        }
        return super.isClickable(pair.first, pair.second);
    }

    @Override
    public boolean isSelectable(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (extraInterface != null) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
                return false;
            }
        }
        return super.isSelectable(pair.first, pair.second);
    }

    @Override
    public MergeSectionDividerAdapter.BasicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int realType = viewType;
        if (extraInterface != null) {
            // Reverses getItemViewType's bands: with 2 header and 1 footer types, type 1 creates
            // header view type 1, type 2 creates footer view type 0, and type 5 reaches the
            // wrapped adapter as type 2.
            if (viewType >= 0 && viewType < extraInterface.getHeaderViewTypeCount()) {
                View itemView = extraInterface.onCreateHeaderView(parent, viewType);
                return new MergeSectionDividerAdapter.BasicHolder(itemView);
            } else if (viewType >= extraInterface.getHeaderViewTypeCount() && viewType < extraInterface.getHeaderViewTypeCount() + extraInterface.getFooterViewTypeCount()) {
                return new MergeSectionDividerAdapter.BasicHolder(extraInterface.onCreateFooterView(parent, viewType - extraInterface.getHeaderViewTypeCount()));
            } else {
                realType = viewType - extraInterface.getHeaderViewTypeCount() - extraInterface.getFooterViewTypeCount();
            }
        }
        return super.onCreateViewHolder(parent, realType);
    }

    @Override
    public Rect getDividerBounds(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        // Only left and right are set on the returned rect, so top and bottom stay 0; without
        // cellDividerOffset extra cells get null. Offsets are looked up by the outer section,
        // which equals pair.first.
        CellType cellType = getCellType(section, position);
        if (cellType == CellType.HEADER) {
            if (cellDividerOffset != null) {
                Rect rect = new Rect();
                rect.left = cellDividerOffset.getHeaderTopDividerLeftOffset(section);
                rect.right = cellDividerOffset.getHeaderTopDividerRightOffset(section);
                return rect;
            }
            return null;
        } else if (cellType == CellType.FOOTER) {
            if (cellDividerOffset != null) {
                Rect rect = new Rect();
                rect.left = cellDividerOffset.getFooterTopDividerLeftOffset(section);
                rect.right = cellDividerOffset.getFooterTopDividerRightOffset(section);
                return rect;
            }
            return null;
        } else {
            return super.getDividerBounds(pair.first, pair.second);
        }
    }

    @Override
    public Rect getDividerRect(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        CellType cellType = getCellType(section, position);
        if (cellType == CellType.HEADER) {
            // cellDividerOffset takes precedence over extraInterface's offset. A negative
            // extraInterface offset yields no rect at all.
            if (cellDividerOffset != null) {
                Rect rect = new Rect();
                rect.left = cellDividerOffset.getHeaderDividerLeftOffset(section);
                rect.right = cellDividerOffset.getHeaderDividerRightOffset(section);
                return rect;
            } else if (extraInterface != null) {
                Rect rect = new Rect();
                // The offset goes into left only, after the int cast; right stays 0.
                int offset = (int) extraInterface.getHeaderDividerOffset(section);
                if (offset < 0) {
                    return null;
                }
                rect.left = offset;
                return rect;
            }
            return null;
        } else if (cellType == CellType.FOOTER) {
            if (cellDividerOffset != null) {
                Rect rect = new Rect();
                rect.left = cellDividerOffset.getFooterDividerLeftOffset(section);
                rect.right = cellDividerOffset.getFooterDividerRightOffset(section);
                return rect;
            } else if (extraInterface != null) {
                Rect rect = new Rect();
                int offset = (int) extraInterface.getFooterDividerOffset(section);
                if (offset < 0) {
                    return null;
                }
                rect.left = offset;
                return rect;
            }
            return null;
        } else {
            return super.getDividerRect(pair.first, pair.second);
        }
    }

    @Override
    public int getPosition(int position) {
        // Maps a banded view type to its index inside its own band: with 2 header and 1 footer
        // types, 0 and 1 stay as they are, 2 becomes footer index 0, and 4 goes to the wrapped
        // adapter as 1.
        int realPos = position;
        if (extraInterface != null) {
            if (realPos < extraInterface.getHeaderViewTypeCount()) {
                return realPos;
            } else if (realPos < extraInterface.getHeaderViewTypeCount() + extraInterface.getFooterViewTypeCount()) {
                return realPos - extraInterface.getHeaderViewTypeCount();
            } else {
                realPos = realPos - (extraInterface.getHeaderViewTypeCount() + extraInterface.getFooterViewTypeCount());
            }
        }
        return super.getPosition(realPos);
    }


}
