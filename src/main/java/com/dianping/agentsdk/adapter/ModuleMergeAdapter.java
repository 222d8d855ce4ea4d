/*
 * Extends the list merge adapter with a per-position table of section and module indexes, rebuilt
 * from all children whenever this adapter announces a change or invalidation. The rebuild walks
 * the children in order and offsets each child's local indexes by the running section and module
 * totals of earlier children, so the indexes are global across the merged list. Children that are
 * SectionAdapter or ModuleAdapter supply their own local indexes; any other child gets one section
 * per item and one module for the whole child. Child events reach these notify methods through the
 * inherited observer, which keeps the table in step with the children.
 */
package com.dianping.agentsdk.adapter;

import android.widget.ListAdapter;

import com.dianping.agentsdk.adapter.decorator.ModuleAdapter;
import com.dianping.agentsdk.adapter.decorator.SectionAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class ModuleMergeAdapter extends MergeAdapter implements ModuleAdapter {
    /**
     * One entry per merged position, in position order.
     */
    protected ArrayList<ModuleData> moduleDataList = new ArrayList<ModuleData>();
    protected int moduleCount = 0;
    protected int sectionCount = 0;

    @Override
    public int getSectionIndex(int position) {
        // Positions beyond the table give 0.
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

    /**
     * Example: plain child A with 2 items gives sections 0 and 1 and module 0, leaving
     * sectionCount 2 and moduleCount 1; a SectionAdapter child B reporting sections 0, 0, 1 then
     * gets 2, 2, 3, and its 2 distinct values raise sectionCount to 4. Totals grow by the number
     * of distinct local values, not by the largest value.
     */
    protected void rebuildModuleData() {
        moduleDataList.clear();
        moduleCount = 0;
        sectionCount = 0;

        HashSet<Integer> moduleIndexSet = new HashSet<Integer>();
        HashSet<Integer> sectionIndexSet = new HashSet<Integer>();
        ModuleData moduleData = null;
        int lastModuleIndex = -1;
        for (ListAdapter adapter : adapters) {
            if (adapter == null) {
                continue;
            }

            moduleIndexSet.clear();
            sectionIndexSet.clear();
            int innerModuleIndex = 0;

            // A shared-header child's first item takes the previous item's module (-1 if it is the
            // first child), and later items with the same local module join it too; none of these
            // enter the set, so they add nothing to moduleCount.
            boolean sharedHeader = !adapter.isEmpty() && adapter instanceof ModuleAdapter
                    && ((ModuleAdapter) adapter).isSharedHeader();
            for (int i = 0; i < adapter.getCount(); i++) {
                moduleData = new ModuleData();

                // 生成section index
                if (adapter instanceof SectionAdapter) {
                    moduleData.sectionIndex = ((SectionAdapter) adapter)
                            .getSectionIndex(i) + sectionCount;
                    sectionIndexSet.add(
                            ((SectionAdapter) adapter).getSectionIndex(i));
                } else {
                    moduleData.sectionIndex = sectionCount + i;
                    sectionIndexSet.add(moduleData.sectionIndex);
                }

                // 生成Module Index
                if (adapter instanceof ModuleAdapter) {
                    int tmpModuleIndex = ((ModuleAdapter) adapter).getModuleIndex(i);
                    if (sharedHeader) {
                        if (i == 0) {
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
                    moduleData.moduleIndex = moduleCount;
                    moduleIndexSet.add(moduleData.moduleIndex);
                }

                moduleDataList.add(moduleData);
                lastModuleIndex = moduleData.moduleIndex;
            }

            moduleCount += moduleIndexSet.size();
            sectionCount += sectionIndexSet.size();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Observers are notified before the table is rebuilt, so code reading module indexes
        // synchronously inside its onChanged sees the previous table.
        super.notifyDataSetChanged();
        rebuildModuleData();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        rebuildModuleData();
    }

    @Override
    public boolean isSharedHeader() {
        // The merged adapter itself never reports a shared header.
        return false;
    }

    protected class ModuleData {
        public int sectionIndex;
        public int moduleIndex;
    }

}
