/*
 * A base adapter for one piece of a sectioned list that gives every section, divider and link hook
 * a neutral default, so a subclass overrides only what it needs. By default it reports one section
 * of zero items, an empty title, no divider override and no top info. The constructor registers an
 * AdapterObserver on the adapter itself, so notify calls made on this adapter are forwarded to the
 * onItems and onAllDataChanged hooks, all empty here. The owning agent and section cell are held
 * weakly and may read back as null.
 */
package com.dianping.agentsdk.sectionrecycler.section;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.DividerInfo;
import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.shield.adapter.TopInfoListProvider;
import com.dianping.shield.adapter.TopPositionAdapter;
import com.dianping.shield.entity.CellType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class PieceAdapter extends SectionDAdapter<MergeSectionDividerAdapter.BasicHolder> implements TopInfoListProvider {

    /**
     * Every item is NORMAL unless a subclass overrides this; getSectionCellType gives the same
     * default per section.
     */
    public CellType getCellType(int section, int position) {
        return CellType.NORMAL;
    }

    public CellType getSectionCellType(int section) {
        return CellType.NORMAL;
    }

    /**
     * Wraps a section index and an in-section position in one pair, in that order.
     */
    public Pair<Integer, Integer> makePair(int section, int position) {
        return new Pair<>(section, position);
    }

    /**
     * Empty hooks called by AdapterObserver with the positions and counts given to the notify
     * call.
     */
    public void onItemsChangedWithPayload(int positionStart, int itemCount, Object payload) {

    }

    public void onItemsChanged(int positionStart, int itemCount) {

    }

    public void onItemsInserted(int positionStart, int itemCount) {

    }

    public void onItemsMoved(int fromPosition, int toPosition, int itemCount) {

    }

    public void onItemsRemoved(int positionStart, int itemCount) {

    }

    /**
     * Called for whole-data-set changes that carry no range.
     */
    public void onAllDataChanged(){};

    /**
     * Identity mapping of a position; a subclass may translate it.
     */
    public int getPosition(int position) {
        return position;
    }

    /**
     * Inner class, so each callback can invoke the outer adapter's hooks directly.
     */
    public class AdapterObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            onAllDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onItemsChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemsChangedWithPayload(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onItemsInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onItemsMoved(fromPosition, toPosition, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onItemsRemoved(positionStart, itemCount);
        }
    }

    /**
     * title and subtitle start empty, not null.
     */
    protected String title = "";
    protected String subtitle = "";
    protected boolean showDivider = false;
    /**
     * Weak references, so this adapter does not keep the agent or section cell alive.
     */
    protected WeakReference<AgentInterface> agentReference;
    protected WeakReference<SectionCellInterface> sectionCellReference;
    protected boolean refreshing = false;

    protected AdapterObserver adapterObserver;

    public PieceAdapter(@NonNull Context context) {
        super(context);
        adapterObserver = new AdapterObserver();
        // Registered on this adapter so notifications from its own notify calls reach the hooks
        // above.
        registerAdapterDataObserver(adapterObserver);
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public String getSectionName(int section) {
        return null;
    }

    @Override
    public int getItemCountInSection(int section){
        return 0;
    }

    @Deprecated
    public int getTotalItemCount() {
        // Sums getItemCountInSection over every section; with the defaults, 1 section of 0 items
        // gives 0.
        int sectionCount = getSectionCount();
        int sum = 0;
        for (int i = 0; i < sectionCount; i++) {
            sum += getItemCountInSection(i);
        }
        return sum;
    }

    public AgentInterface getAgent() {
        // Null when setAgent was never called or the agent has been garbage collected.
        return agentReference != null ? agentReference.get() : null;
    }

    public void setAgent(AgentInterface agent) {
        // setAgent(null) stores a reference to null, so getAgent then returns null.
        this.agentReference = new WeakReference<AgentInterface>(agent);
    }

    public SectionCellInterface getSectionCell() {
        // Null when setSectionCell was never called or the cell has been garbage collected.
        return sectionCellReference != null ? sectionCellReference.get() : null;
    }

    public void setSectionCell(SectionCellInterface sectionCellInterface) {
        this.sectionCellReference = new WeakReference<>(sectionCellInterface);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public LinkType.Next getNextLink(int position) {
        return null;
    }

    public LinkType.Previous getPreviousLink(int position) {
        return null;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public float getSectionHeaderHeight(int section){
        return -1;
    }

    @Override
    public float getSectionFooterHeight(int section){
        return -1;
    }

    public boolean isCellEnabled(int section){
        return true;
    }

    @Override
    public Drawable getSectionHeaderDrawable(int section) {
        return null;
    }

    @Override
    public Drawable getTopDividerDrawable(int section, int position) {
        return null;
    }

    @Override
    public Rect getTopDividerOffset(int section, int position) {
        return null;
    }

    @Override
    public boolean hasCustomTopDivider(int section, int position) {
        return false;
    }

    @Override
    public boolean showTopDivider(int section, int position) {
        return true;
    }

    @Override
    public boolean showBottomDivider(int section, int position) {
        return true;
    }

    @Override
    public Drawable getSectionFooterDrawable(int section) {
        return null;
    }

    @Override
    public boolean hasCustomBottomDivider(int section, int position) {
        return false;
    }

    @Override
    public Rect getBottomDividerOffset(int section, int position) {
        return null;
    }

    @Override
    public Drawable getBottomDividerDrawable(int section, int position) {
        return null;
    }

    @Override
    public DividerInfo getDividerInfo(int section, int position) {
        return null;
    }

    @Override
    public ArrayList<TopPositionAdapter.TopInfo> getTopInfoList() {
        return null;
    }
}
