/*
 * Registry of IExtraAdapter instances keyed by int type, stored in a SparseArray. Putting under an
 * existing type replaces the previous adapter, and getting an unregistered type returns null.
 */
package com.sankuai.saas.store.biz.daxiang.ui.adapter;

import android.util.SparseArray;

import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

public class IExtraAdapters {
    private SparseArray<IExtraAdapter> adapters = new SparseArray<>();

    public IExtraAdapter getAdapter(int type) {
        return adapters.get(type);
    }

    public void putAdapter(int type, IExtraAdapter adapter) {
        this.adapters.put(type, adapter);
    }

    public void removeAdapter(int type) {
        this.adapters.remove(type);
    }
}
