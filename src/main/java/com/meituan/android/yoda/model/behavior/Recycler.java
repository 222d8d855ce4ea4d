/*
 * Releases every piece of static state in the behavior package: the data keeper, the hook helpers
 * and the object pools of each entry type.
 */
package com.meituan.android.yoda.model.behavior;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;
import com.meituan.android.yoda.model.behavior.entry.AcceleratorEntry;
import com.meituan.android.yoda.model.behavior.entry.ClickEntry;
import com.meituan.android.yoda.model.behavior.entry.InputEntry;
import com.meituan.android.yoda.model.behavior.entry.TouchEntry;
import com.meituan.android.yoda.model.behavior.tool.ActivityLifecycleHookTool;
import com.meituan.android.yoda.model.behavior.tool.ConsumerFinder;
import com.meituan.android.yoda.model.behavior.tool.TouchEventDispatcher;

class Recycler {

    /**
     * The keeper is reset first, which disables recording and clears its storages, so no new
     * entries are pooled while the entry pools below are being recycled.
     */
    public static void releaseAll() {

        // reset
        DataKeeper.getInstance().reset();

        // release tools
        ConsumerFinder.reset();
        TouchEventDispatcher.reset();
        ActivityLifecycleHookTool.release();

        // release buffers of Entry
        ClickEntry.recyclePool();
        InputEntry.recyclePool();
        TouchEntry.recyclePool();
        AcceleratorEntry.recyclePool();
    }
}
