package com.dianping.agentsdk.sectionrecycler.section;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.agentsdk.framework.LinkType;
import com.dianping.shield.entity.CellType;

/**
 * A section adapter that also answers, per section and row, how its rows are drawn in the page's
 * list: view types and ids, dividers and section gaps, floating and sticky rows, and how its
 * sections link to their neighbours. The list positions map onto these section rows: a row's
 * view type, id and binding come from the section-level members below.
 */
public abstract class SectionDAdapter<VH extends RecyclerView.ViewHolder> extends SectionAdapter<VH>
        implements InnerDividerInfoInterface {

    protected Context mContext;

    public SectionDAdapter(Context context) {
        this.mContext = context;
    }


    /** The number of rows of a section. */
    public int getItemCount(int section) {
        return getItemCountInSection(section);
    }

    public int getItemViewType(int section, int position) {
        return 0;
    }

    public long getItemId(int section, int position) {
        return computeItemId(section, position);
    }

    /** The cell type of a view type. */
    public CellType getCellTypeByPosition(int viewType) {
        return CellType.NORMAL;
    }

    public abstract void bindViewHolder(VH holder, int section, int position);

    @Override
    public int getSectionItemViewType(int sectionPosition, int itemPosition) {
        return getItemViewType(sectionPosition, itemPosition);
    }

    @Override
    public void onBindSectionItem(VH holder, int sectionPosition, int itemPosition) {
        bindViewHolder(holder, sectionPosition, itemPosition);
    }

    /** The gap above a section; negative for the page's default. */
    public abstract float getSectionHeaderHeight(int section);

    /** The gap below a section; negative for the page's default. */
    public abstract float getSectionFooterHeight(int section);

    public abstract Drawable getSectionHeaderDrawable(int section);

    public abstract Drawable getSectionFooterDrawable(int section);

    public abstract boolean showTopDivider(int section, int position);

    public abstract boolean showBottomDivider(int section, int position);

    public abstract boolean hasCustomTopDivider(int section, int position);

    public abstract boolean hasCustomBottomDivider(int section, int position);

    public abstract Drawable getTopDividerDrawable(int section, int position);

    public abstract Drawable getBottomDividerDrawable(int section, int position);

    public abstract Rect getTopDividerOffset(int section, int position);

    public abstract Rect getBottomDividerOffset(int section, int position);

    /** The divider below a row; null for the page's default. */
    public Drawable getDividerDrawable(int section, int position) {
        return null;
    }

    /** The left and right insets of the divider above a row; null for none. */
    public Rect getDividerBounds(int section, int position) {
        return null;
    }

    /** The left and right insets of the divider below a row; null for none. */
    public Rect getDividerRect(int section, int position) {
        return null;
    }

    public boolean isFloatable(int section, int position) {
        return false;
    }

    public boolean isSticky(int section, int position) {
        return false;
    }

    public boolean isClickable(int section, int position) {
        return true;
    }

    public boolean isSelectable(int section, int position) {
        return true;
    }

    /** Whether a row runs on from the row above it, within its section. */
    public boolean isLinkableToPrevious(int section, int position) {
        return true;
    }

    /** Whether a row runs on into the row below it, within its section. */
    public boolean isLinkableToNext(int section, int position) {
        return true;
    }

    /** How a section links to the one after it. */
    public LinkType.Next getNextLinkType(int section) {
        return getNextLink(section);
    }

    /** How a section links to the one before it. */
    public LinkType.Previous getPreviousLinkType(int section) {
        return getPreviousLink(section);
    }

    public abstract LinkType.Next getNextLink(int section);

    public abstract LinkType.Previous getPreviousLink(int section);

    /** Sets a row's layout params for the list's layout manager; a linear list needs none. */
    public void updateSpanLayout(MergeSectionDividerAdapter.BasicHolder holder, int section, int position) {
    }
}
