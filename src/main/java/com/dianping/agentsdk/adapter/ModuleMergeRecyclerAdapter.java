/*
 * RecyclerView counterpart of the module merge adapter: keeps a per-position section and module
 * table that is rebuilt whenever children are inserted, removed, cleared or report a change.
 * Children are registered with this class's own Observer rather than the inherited forwarding
 * observer, so child events rebuild the table before the full change is announced. Children
 * implementing ModuleInterface supply local section and module indexes and a per-item
 * shared-header flag; other children get one section per item and one module. The inherited
 * appendAdapter, addViews and removeAdapter reach the overridden insert and remove methods, so
 * they follow the same path.
 */
package com.dianping.agentsdk.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.agentsdk.framework.ModuleInterface;

import java.util.ArrayList;
import java.util.HashSet;

public class ModuleMergeRecyclerAdapter extends MergeRecyclerAdapter<RecyclerView.Adapter> implements ModuleInterface {

    protected ArrayList<ModuleData> moduleDataList = new ArrayList<ModuleData>();
    protected int moduleCount = 0;
    protected int sectionCount = 0;

    /**
     * Used in place of the inherited forwarding observer; insert, remove and clear all register or
     * unregister this one.
     */
    protected Observer observer = new Observer();

    @Override
    public int getSectionIndex(int position) {
        if (moduleDataList.size() > position) {
            return moduleDataList.get(position).sectionIndex;
        }

        return 0;
    }

    @Override
    public int getModuleIndex(int position) {
        if (moduleDataList.size() > position) {
            return moduleDataList.get(position).moduleIndex;
        }
        return 0;
    }

    @Override
    public boolean isSharedHeader(int position) {
        return false;
    }

    @Override
    public boolean isStickyItem(int position) {
        return false;
    }

    /**
     * The table is rebuilt empty before notifying, so observers never see entries for removed
     * children.
     */
    @Override
    public void clearAdapters() {
        for (LocalAdapter localAdapter : localAdapters) {
            localAdapter.adapter.unregisterAdapterDataObserver(observer);
        }

        localAdapters.clear();

        rebuildModuleData();

        notifyDataSetChanged();
    }

    /**
     * Rebuilding before notifying makes the table match the new child list when views are rebound.
     */
    @Override
    public void insertAdapter(int index, RecyclerView.Adapter adapter) {
        localAdapters.add(index, new LocalAdapter(adapter));

        rebuildModuleData();

        adapter.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    @Override
    public void removeAdapterAt(int index) {
        if (index < 0 || index >= localAdapters.size()) {
            return;
        }

        LocalAdapter localAdapter = localAdapters.remove(index);

        // Rebuilt after removal so positions no longer include the removed child's items.
        rebuildModuleData();

        localAdapter.adapter.unregisterAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    /**
     * Same scheme as the list version, but the shared-header flag is asked per item. Example:
     * earlier children left moduleCount 3 and last module 2; a child with local modules 0, 0, 1
     * and isSharedHeader(0) true gives item 0 module 2 and innerModuleIndex 0, item 1 (local 0, if
     * flagged) also 2, item 2 (local 1) 3 + 1 = 4; the set {1} raises moduleCount to 4.
     * innerModuleIndex stays 0 unless item 0 is flagged.
     */
    protected void rebuildModuleData() {
        this.moduleDataList.clear();
        moduleCount = 0;
        sectionCount = 0;

        HashSet<Integer> moduleIndexSet = new HashSet<Integer>();
        HashSet<Integer> sectionIndexSet = new HashSet<Integer>();
        ModuleData moduleData = null;
        int lastModuleIndex = -1;
        for (int i = 0 ; i < localAdapters.size()   ; i++) {
            LocalAdapter localAdapter = localAdapters.get(i);
            // Children with a null adapter add no entries and leave the totals unchanged.
            if (localAdapter.adapter == null) {
                continue;
            }

            moduleIndexSet.clear();
            sectionIndexSet.clear();

            int innerModuleIndex = 0;

            for (int j = 0; j < localAdapter.adapter.getItemCount(); j++) {
                moduleData = new ModuleData();

                if (localAdapter.adapter instanceof ModuleInterface) {
                    // 生成section index
                    moduleData.sectionIndex = sectionCount + ((ModuleInterface) localAdapter.adapter)
                            .getSectionIndex(j);
                    sectionIndexSet.add(((ModuleInterface) (localAdapter.adapter))
                            .getSectionIndex(j));

                    // 生成Module Index
                    int tmpModuleIndex = ((ModuleInterface) localAdapter.adapter)
                            .getModuleIndex(j);
                    if (((ModuleInterface) localAdapter.adapter).isSharedHeader(j)) {
                        if (j == 0) {
                            moduleData.moduleIndex = lastModuleIndex;
                            innerModuleIndex = tmpModuleIndex;
                        } else if (tmpModuleIndex == innerModuleIndex) {
                            moduleData.moduleIndex = lastModuleIndex;
                        } else {
                            moduleData.moduleIndex = moduleCount + tmpModuleIndex;
                            moduleIndexSet.add(tmpModuleIndex);
                        }
                    } else {
                        moduleData.moduleIndex = moduleCount + tmpModuleIndex;
                        moduleIndexSet.add(tmpModuleIndex);
                    }
                } else {

                    // 生成section index
                    moduleData.sectionIndex = sectionCount + j;
                    sectionIndexSet.add(moduleData.sectionIndex);

                    // 生成Module Index

                    moduleData.moduleIndex = moduleCount;
                    moduleIndexSet.add(moduleData.moduleIndex);
                }

                this.moduleDataList.add(moduleData);
                lastModuleIndex = moduleData.moduleIndex;
            }

            moduleCount += moduleIndexSet.size();
            sectionCount += sectionIndexSet.size();
        }
    }

    protected class ModuleData {
        public int sectionIndex;
        public int moduleIndex;
    }

    /**
     * Every range event is routed to onChanged, which rebuilds the table and then announces a full
     * change.
     */
    protected class Observer extends RecyclerView.AdapterDataObserver {

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            onChanged();
        }

        @Override
        public void onChanged() {
            rebuildModuleData();
            notifyDataSetChanged();
        }
    }
}
