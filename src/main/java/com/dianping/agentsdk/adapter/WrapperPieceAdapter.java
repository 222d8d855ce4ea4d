/*
 * Delegates to the wrapped pieceAdapter: every override passes its arguments through unchanged and
 * returns the wrapped adapter's answer. getItemCountInSection is the one exception, since it calls
 * this class's own getItemCount. A subclass that adds rows by raising getItemCount therefore also
 * has to override the methods that take a position. Otherwise those positions reach the wrapped
 * adapter past its own rows. pieceAdapter must be set before the first call, because no method
 * checks it for null.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.DividerInfo;
import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.adapter.TopPositionAdapter;
import com.dianping.shield.entity.CellType;

import java.util.ArrayList;

/**
 * A piece adapter that shows another one: each member answers as the wrapped adapter does, so a
 * subclass changes only what it adds (extra rows, links, spans), with extraInterface, the cell's
 * feature that it adds them from (null for none).
 */
public class WrapperPieceAdapter<T> extends PieceAdapter {

    /**
     * Protected and not final, so a subclass may read or swap the adapter it wraps. Every
     * forwarded call reads whatever is stored here at that moment.
     */
    protected PieceAdapter pieceAdapter;
    /**
     * Kept for subclasses only; none of the members shown here read it.
     */
    protected T extraInterface;

    /**
     * Only the context reaches the base class. The wrapped adapter and extraInterface are stored
     * as given, without checks.
     */
    public WrapperPieceAdapter(@NonNull Context context, PieceAdapter pieceAdapter, T extraInterface) {
        super(context);
        this.pieceAdapter = pieceAdapter;
        this.extraInterface = extraInterface;
    }

    @Override
    public int getSectionCount() {
        return pieceAdapter.getSectionCount();
    }

    @Override
    public int getItemCountInSection(int section) {
        // Goes through getItemCount instead of the wrapped adapter, so one override changes both
        // counts. For example, if the wrapped adapter has 3 rows and a subclass's getItemCount
        // adds a footer and returns 4, both methods report 4.
        return getItemCount(section);
    }

    @Override
    public int getItemCount(int section) {
        return pieceAdapter.getItemCount(section);
    }

    @Override
    public int getItemViewType(int section, int position) {
        // View types come from the wrapped adapter's own numbering. A subclass's extra rows need
        // types that do not collide with those types.
        return pieceAdapter.getItemViewType(section, position);
    }

    @Override
    public long getItemId(int section, int position) {
        return pieceAdapter.getItemId(section, position);
    }

    @Override
    public MergeSectionDividerAdapter.BasicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the wrapped adapter's view types can be created here. A subclass that adds its own
        // type must handle it before forwarding.
        return pieceAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(MergeSectionDividerAdapter.BasicHolder holder, int section, int position) {
        // The section and position are not remapped, so binding a subclass's extra row here would
        // ask the wrapped adapter for a row it does not have.
        pieceAdapter.bindViewHolder(holder, section, position);
    }

    @Override
    public CellType getCellType(int section, int position) {
        return pieceAdapter.getCellType(section, position);
    }

    @Override
    public CellType getSectionCellType(int section) {
        return pieceAdapter.getSectionCellType(section);
    }

    @Override
    public CellType getCellTypeByPosition(int viewType) {
        return pieceAdapter.getCellTypeByPosition(viewType);
    }

    @Override
    public int getPosition(int position) {
        return pieceAdapter.getPosition(position);
    }

    @Override
    public boolean isCellEnabled(int section) {
        return pieceAdapter.isCellEnabled(section);
    }

    @Override
    public AgentInterface getAgent() {
        // The agent and its cell are the wrapped adapter's, so the wrapper counts as the same
        // agent on the page.
        return pieceAdapter.getAgent();
    }

    @Override
    public SectionCellInterface getSectionCell() {
        return pieceAdapter.getSectionCell();
    }

    @Override
    public LinkType.Next getNextLink(int section) {
        // Each link getter forwards on its own. Overriding one getter of a pair leaves its partner
        // still answering as the wrapped adapter does.
        return pieceAdapter.getNextLink(section);
    }

    @Override
    public LinkType.Previous getPreviousLink(int section) {
        return pieceAdapter.getPreviousLink(section);
    }

    @Override
    public LinkType.Next getNextLinkType(int section) {
        return pieceAdapter.getNextLinkType(section);
    }

    @Override
    public LinkType.Previous getPreviousLinkType(int section) {
        return pieceAdapter.getPreviousLinkType(section);
    }

    @Override
    public boolean isLinkableToPrevious(int section, int position) {
        return pieceAdapter.isLinkableToPrevious(section, position);
    }

    @Override
    public boolean isLinkableToNext(int section, int position) {
        return pieceAdapter.isLinkableToNext(section, position);
    }

    @Override
    public float getSectionHeaderHeight(int section) {
        // Header and footer heights and drawables are per section. Extra rows do not change them
        // unless a subclass overrides these.
        return pieceAdapter.getSectionHeaderHeight(section);
    }

    @Override
    public float getSectionFooterHeight(int section) {
        return pieceAdapter.getSectionFooterHeight(section);
    }

    @Override
    public Drawable getSectionHeaderDrawable(int section) {
        return pieceAdapter.getSectionHeaderDrawable(section);
    }

    @Override
    public Drawable getSectionFooterDrawable(int section) {
        return pieceAdapter.getSectionFooterDrawable(section);
    }

    @Override
    public boolean showTopDivider(int section, int position) {
        // The divider queries, from here through getDividerInfo, all go to the wrapped adapter
        // with the same section and position.
        return pieceAdapter.showTopDivider(section, position);
    }

    @Override
    public boolean showBottomDivider(int section, int position) {
        return pieceAdapter.showBottomDivider(section, position);
    }

    @Override
    public boolean hasCustomTopDivider(int section, int position) {
        return pieceAdapter.hasCustomTopDivider(section, position);
    }

    @Override
    public boolean hasCustomBottomDivider(int section, int position) {
        return pieceAdapter.hasCustomBottomDivider(section, position);
    }

    @Override
    public Drawable getTopDividerDrawable(int section, int position) {
        return pieceAdapter.getTopDividerDrawable(section, position);
    }

    @Override
    public Drawable getBottomDividerDrawable(int section, int position) {
        return pieceAdapter.getBottomDividerDrawable(section, position);
    }

    @Override
    public Rect getTopDividerOffset(int section, int position) {
        return pieceAdapter.getTopDividerOffset(section, position);
    }

    @Override
    public Rect getBottomDividerOffset(int section, int position) {
        return pieceAdapter.getBottomDividerOffset(section, position);
    }

    @Override
    public Drawable getDividerDrawable(int section, int position) {
        return pieceAdapter.getDividerDrawable(section, position);
    }

    @Override
    public Rect getDividerBounds(int section, int position) {
        return pieceAdapter.getDividerBounds(section, position);
    }

    @Override
    public Rect getDividerRect(int section, int position) {
        return pieceAdapter.getDividerRect(section, position);
    }

    @Override
    public DividerInfo getDividerInfo(int section, int position) {
        return pieceAdapter.getDividerInfo(section, position);
    }

    @Override
    public boolean isFloatable(int section, int position) {
        // Floating, sticky, click and select flags are the wrapped adapter's for each position. A
        // subclass's extra rows get whatever it answers for that position.
        return pieceAdapter.isFloatable(section, position);
    }

    @Override
    public boolean isSticky(int section, int position) {
        return pieceAdapter.isSticky(section, position);
    }

    @Override
    public boolean isClickable(int section, int position) {
        return pieceAdapter.isClickable(section, position);
    }

    @Override
    public boolean isSelectable(int section, int position) {
        return pieceAdapter.isSelectable(section, position);
    }

    @Override
    public void updateSpanLayout(MergeSectionDividerAdapter.BasicHolder holder, int section, int position) {
        // The span layout is applied by the wrapped adapter to the holder that is passed in.
        pieceAdapter.updateSpanLayout(holder, section, position);
    }

    @Override
    public ArrayList<TopPositionAdapter.TopInfo> getTopInfoList() {
        // Returns the wrapped adapter's list as it comes back, without building a new one.
        return pieceAdapter.getTopInfoList();
    }
}
