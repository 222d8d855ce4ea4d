package com.dianping.agentsdk.sectionrecycler.section;

import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Maps flat adapter positions onto (section, item) pairs. Subclasses supply the counts and bind
 * per section item.
 */
public abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Constant to define an item id is NO_ID.
     */
    public static final long NO_ID = -1;
    protected boolean binding;

    protected RecyclerView recyclerView;

    public boolean isBinding() {
        return binding;
    }

    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int section);

    /**
     * Compute a unique id of the section item.
     *
     * @param section section index.
     * @param position position of item in section.
     * @return unique id of the section item.
     */
    public long computeItemId(int section, int position) {
        // The id is the flat index: all items in earlier sections, plus position capped at this
        // section's count. With counts [3, 2], (1, 1) gives 4. A section past the end gives the
        // total count. The cost grows with the number of items.
        long id = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            if (i < section) {
                for (int j = 0; j < getItemCountInSection(i); j++) {
                    id++;
                }
            } else if (i == section) {
                for (int j = 0; j < getItemCountInSection(i); j++) {
                    if (j < position) {
                        id++;
                    }
                }
            }
        }
        return id;
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     * @return The total number of items in this adapter.
     */
    @Override
    public final int getItemCount() {
        int sections = getSectionCount();
        // Zero or negative section counts yield an empty adapter.
        if (sections <= 0) {
            return 0;
        }
        int items = 0;
        for (int sectionIndex = 0; sectionIndex < sections; ++sectionIndex) {
            items += getItemCountInSection(sectionIndex);
        }
        return items;
    }

    /**
     * Return a stable and unique id identifying the item at the given position.
     *
     * @param position position of item to get id.
     * @return a stable and unique id identifying the item at the given position.
     */
    @Override
    public final long getItemId(int position) {
        Pair<Integer, Integer> sectionItem = findSectionItem(position);
        // A position outside every section uses the position itself as the id.
        if (sectionItem != null) {
            return computeItemId(sectionItem.first, sectionItem.second);
        } else {
            return position;
        }
    }

    /**
     * Return the view type of the item at the given position for the purposes
     * of view recycling.
     *
     * <p>The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consider using id resources to uniquely identify item view types.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     *                 <code>position</code>. Type codes need not be contiguous.
     */
    @Override
    public final int getItemViewType(int position) {
        Pair<Integer, Integer> sectionItem = findSectionItem(position);
        // Positions outside every section get view type 0.
        if (sectionItem != null) {
            return getSectionItemViewType(sectionItem.first, sectionItem.second);
        } else {
            return 0;
        }
    }

    /**
     * Return the view type of the item as Section with given <code>sectionPosition</code>, <code>itemPosition</code>.
     *
     * <p>The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consider using id resources to uniquely identify item view types.
     *
     * @param sectionPosition section position to query
     * @param itemPosition item position in section to query
     * @return integer value identifying the type of the view needed to represent the item at
     *                 <code>position</code>. Type codes need not be contiguous.
     */
    public int getSectionItemViewType(int sectionPosition, int itemPosition){
        return 0;
    }

    /**
     * Subtracts each section's count until the index fits. With counts [3, 2], position 4 gives
     * (1, 1) and position 5 gives null. Empty sections are skipped. A negative position returns
     * section 0 with that negative index.
     */
    public Pair<Integer, Integer> findSectionItem(int position) {
        int sections = getSectionCount();
        if (sections > 0) {
            int index = position;
            for (int sectionIndex = 0; sectionIndex < sections; ++sectionIndex) {
                int sectionCount = getItemCountInSection(sectionIndex);
                if (index < sectionCount) {
                    return new Pair<>(sectionIndex, index);
                }
                index -= sectionCount;
            }
        }
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Final, so subclasses never see payloads. The default implementation forwards to the
     * two-argument onBindViewHolder.
     */
    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Pair<Integer, Integer> sectionItem = findSectionItem(position);
        // Positions outside every section bind nothing.
        if (sectionItem != null) {
            // True only while onBindSectionItem runs. An exception thrown there leaves it true.
            binding = true;
            onBindSectionItem(holder, sectionItem.first, sectionItem.second);
            binding = false;
        }
    }

    public abstract void onBindSectionItem(VH holder, int sectionPosition, int itemPosition);
}
