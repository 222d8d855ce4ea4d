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

/**
 * Wraps a PieceAdapter and can add one extra cell at the top (local position 0) and one at the
 * bottom (last position) of each section. View types run as header types, then footer types, then
 * the wrapped adapter's types shifted past both.
 */
public class ExtraCellPieceAdapter extends WrapperPieceAdapter<SectionExtraCellInterface> {
    protected SectionExtraCellDividerOffsetInterface cellDividerOffset;
    protected SectionExtraTopDividerCellInterface topDividerCell;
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
        int localPos = position;
        // With a header, position 0 is the header and every later row shifts down by one. The
        // footer check below still compares the unshifted position against the full count.
        if (DEFAULT_ZOOM != null) {
            if (DEFAULT_ZOOM.hasHeaderForSection(section)) {
                if (localPos == 0) {
                    return CellType.HEADER;
                } else {
                    localPos -= 1;
                }
            }

            if (DEFAULT_ZOOM.hasFooterForSection(section)
                    && position == getItemCount(section) - 1) {
                return CellType.FOOTER;
            }
        }
        return super.getCellType(section, localPos);
    }

    @Override
    public CellType getCellTypeByPosition(int position) {
        // Here position is a view type, not a row. E.g. with 2 header types and 1 footer type, 0
        // and 1 are header, 2 is footer, and 3 maps to inner type 0.
        if (position < DEFAULT_ZOOM.getHeaderViewTypeCount()) {
            return CellType.HEADER;
        } else if (position < DEFAULT_ZOOM.getHeaderViewTypeCount() + DEFAULT_ZOOM.getFooterViewTypeCount()) {
            return CellType.FOOTER;
        } else {
            return super.getCellTypeByPosition(position - DEFAULT_ZOOM.getHeaderViewTypeCount() - DEFAULT_ZOOM.getFooterViewTypeCount());
        }
    }

    // The extra header cell is marked by position -1, the extra footer cell by -2.
    @Override
    public Pair<Integer, Integer> makePair(int section, int position) {
        int localSection = section;
        int localPos = position;
        if (DEFAULT_ZOOM != null) {
            if (DEFAULT_ZOOM.hasHeaderForSection(section)) {
                if (localPos == 0) {
                    return new Pair<>(localSection, -1);
                } else {
                    localPos -= 1;
                }
            }

            if (DEFAULT_ZOOM.hasFooterForSection(section)
                    && position == getItemCount(section) - 1) {
                return new Pair<>(localSection, -2);
            }
        }

        return super.makePair(localSection, localPos);
    }

    @Override
    public Drawable getDividerDrawable(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (DEFAULT_ZOOM != null) {
            CellType cellType = getCellType(section, position);
            // Extra cells get a divider only when DEFAULT_ZOOM implements
            // SectionExtraTopDividerCellInterface, otherwise none. Without DEFAULT_ZOOM no divider
            // is returned at all, even for inner cells.
            if (DEFAULT_ZOOM instanceof SectionExtraTopDividerCellInterface
                    && (cellType == CellType.HEADER || cellType == CellType.FOOTER)) {
                return ((SectionExtraTopDividerCellInterface) DEFAULT_ZOOM).getExtraCellDivider(pair.first);
            } else if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
                return null;
            }
            return super.getDividerDrawable(pair.first, pair.second);
        }

        return null;
    }

    @Override
    public Drawable getTopDividerDrawable(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (DEFAULT_ZOOM != null && DEFAULT_ZOOM instanceof SectionExtraTopDividerCellInterface) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER) {
                return ((SectionExtraTopDividerCellInterface) DEFAULT_ZOOM).getHeaderTopDivider(pair.first);
            } else if (cellType == CellType.FOOTER) {
                return ((SectionExtraTopDividerCellInterface) DEFAULT_ZOOM).getFooterTopDivider(pair.first);
            }
        }
        return super.getTopDividerDrawable(pair.first, pair.second);
    }


    @Override
    public long getItemId(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (DEFAULT_ZOOM != null) {
            CellType cellType = getCellType(section, position);
            // Header and footer ids use 0 to 2n-1 for n sections, and inner ids are shifted past
            // that span. E.g. with 3 sections the footer of section 1 gets 3 and inner id 5
            // becomes 11.
            if (cellType == CellType.HEADER) {
                return section * 2;
            } else if (cellType == CellType.FOOTER) {
                return section * 2 + 1;
            }
        }
        return super.getItemId(pair.first, pair.second) + getSectionCount() * 2;
    }

    @Override
    public int getItemViewType(int section, int localPos) {
        int localSection = section;
        int position = localPos;
        if (DEFAULT_ZOOM != null) {
            if (localPos == 0 && DEFAULT_ZOOM.hasHeaderForSection(localSection)) {
                return DEFAULT_ZOOM.getHeaderViewType(localSection);
            }

            if (localPos == getItemCount(localSection) - 1 && DEFAULT_ZOOM.hasFooterForSection(localSection)) {
                // Footer types come after all header types, and onCreateViewHolder reverses this.
                // With 2 header types, footer type 0 becomes 2 and inner type 0 below becomes 3.
                return DEFAULT_ZOOM.getHeaderViewTypeCount() + DEFAULT_ZOOM.getFooterViewType(localSection);
            }

            if (DEFAULT_ZOOM.hasHeaderForSection(localSection)) {
                position -= 1;
            }

            return DEFAULT_ZOOM.getHeaderViewTypeCount() + DEFAULT_ZOOM.getFooterViewTypeCount() + (super.getItemViewType(localSection, position));
        }
        return super.getItemViewType(section, position);
    }

    @Override
    public int getItemCount(int section) {
        int finalCount = 0;
        if (DEFAULT_ZOOM != null) {
            // Each extra cell adds one row, e.g. 4 inner items with a header and a footer give 6.
            if (DEFAULT_ZOOM.hasHeaderForSection(section))
                finalCount += 1;
            if (DEFAULT_ZOOM.hasFooterForSection(section))
                finalCount += 1;
        }
        return super.getItemCount(section) + finalCount;
    }


    @Override
    public DividerInfo getDividerInfo(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        // Extra cells take divider info from dividerInfo only when it is set. Otherwise the pair,
        // holding -1 or -2, goes to the wrapped adapter.
        if (dividerInfo != null) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
                return dividerInfo.getDividerInfo(cellType, pair.first, pair.second);
            }
        }
        return super.getDividerInfo(pair.first, pair.second);
    }

    @Override
    public boolean isFloatable(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (DEFAULT_ZOOM != null) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER) {
                return DEFAULT_ZOOM.isHeaderFloatable(pair.first);
            } else if (cellType == CellType.FOOTER) {
                // A footer cell is always floatable; only the header asks DEFAULT_ZOOM.
                return true;
            }
        }
        return super.isFloatable(pair.first, pair.second);
    }

    @Override
    public boolean isSticky(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (DEFAULT_ZOOM != null) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER) {
                return DEFAULT_ZOOM.isHeaderSticky(pair.first);
            } else if (cellType == CellType.FOOTER) {
                return DEFAULT_ZOOM.isFooterSticky(pair.first);
            }
        }
        return super.isSticky(pair.first, pair.second);
    }

    @Override
    public void bindViewHolder(MergeSectionDividerAdapter.BasicHolder holder, int section, int position) {
        // Extra cells are bound by DEFAULT_ZOOM and return early, so the wrapped adapter never
        // binds their -1 or -2 position.
        Pair<Integer, Integer> pair = makePair(section, position);
        if (DEFAULT_ZOOM != null) {
            CellType cellType = getCellType(section, position);
            if (cellType == CellType.HEADER) {
                DEFAULT_ZOOM.updateHeaderView(holder.itemView, pair.first, (ViewGroup) holder.itemView.getParent());
                return;
            } else if (cellType == CellType.FOOTER) {
                DEFAULT_ZOOM.updateFooterView(holder.itemView, pair.first, (ViewGroup) holder.itemView.getParent());
                return;
            }
        }
        super.bindViewHolder(holder, pair.first, pair.second);
    }

    @Override
    public boolean isClickable(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (DEFAULT_ZOOM != null) {
            CellType cellType = getCellType(section, position);
            // Extra header and footer cells are never clickable; isSelectable below follows the
            // same rule.
            if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
                return false;
            }
        }
        return super.isClickable(pair.first, pair.second);
    }

    @Override
    public boolean isSelectable(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        if (DEFAULT_ZOOM != null) {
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
        if (DEFAULT_ZOOM != null) {
            // This is the inverse of getItemViewType: each range goes to its own creator, footer
            // types are rebased to start at 0, and anything else is shifted back for the wrapped
            // adapter.
            if (viewType >= 0 && viewType < DEFAULT_ZOOM.getHeaderViewTypeCount()) {
                View itemView = DEFAULT_ZOOM.onCreateHeaderView(parent, viewType);
                return new MergeSectionDividerAdapter.BasicHolder(itemView);
            } else if (viewType >= DEFAULT_ZOOM.getHeaderViewTypeCount() && viewType < DEFAULT_ZOOM.getHeaderViewTypeCount() + DEFAULT_ZOOM.getFooterViewTypeCount()) {
                return new MergeSectionDividerAdapter.BasicHolder(DEFAULT_ZOOM.onCreateFooterView(parent, viewType - DEFAULT_ZOOM.getHeaderViewTypeCount()));
            } else {
                realType = viewType - DEFAULT_ZOOM.getHeaderViewTypeCount() - DEFAULT_ZOOM.getFooterViewTypeCount();
            }
        }
        return super.onCreateViewHolder(parent, realType);
    }

    @Override
    public Rect getDividerBounds(int section, int position) {
        Pair<Integer, Integer> pair = makePair(section, position);
        CellType cellType = getCellType(section, position);
        // Only left and right are set; top and bottom stay 0. Without cellDividerOffset an extra
        // cell gets no bounds.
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
            // cellDividerOffset takes precedence over DEFAULT_ZOOM's offset. A negative
            // DEFAULT_ZOOM offset yields no rect at all.
            if (cellDividerOffset != null) {
                Rect rect = new Rect();
                rect.left = cellDividerOffset.getHeaderDividerLeftOffset(section);
                rect.right = cellDividerOffset.getHeaderDividerRightOffset(section);
                return rect;
            } else if (DEFAULT_ZOOM != null) {
                Rect rect = new Rect();
                int offset = (int) DEFAULT_ZOOM.getHeaderDividerOffset(section);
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
            } else if (DEFAULT_ZOOM != null) {
                Rect rect = new Rect();
                int offset = (int) DEFAULT_ZOOM.getFooterDividerOffset(section);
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
        int realPos = position;
        if (DEFAULT_ZOOM != null) {
            // Position here is in view-type space. Header types map to themselves, footer types
            // are rebased to 0, and the rest are shifted for the wrapped adapter.
            if (realPos < DEFAULT_ZOOM.getHeaderViewTypeCount()) {
                return realPos;
            } else if (realPos < DEFAULT_ZOOM.getHeaderViewTypeCount() + DEFAULT_ZOOM.getFooterViewTypeCount()) {
                return realPos - DEFAULT_ZOOM.getHeaderViewTypeCount();
            } else {
                realPos = realPos - (DEFAULT_ZOOM.getHeaderViewTypeCount() + DEFAULT_ZOOM.getFooterViewTypeCount());
            }
        }
        return super.getPosition(realPos);
    }


}
