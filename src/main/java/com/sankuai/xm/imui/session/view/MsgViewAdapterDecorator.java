package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.util.SparseArray;

import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The chat's message rendering as its rows use it: each adapter that the page's rendering gives,
 * set up with the page the first time a row asks for it, and all of them released with the page.
 */
public class MsgViewAdapterDecorator {
    private final Context context;
    private final IMsgViewAdapter msgViewAdapter;
    private final SparseArray<IExtraAdapter> extraAdapters = new SparseArray<>();
    private final Set<IExtraAdapter> initialized = new LinkedHashSet<>();
    private ICommonAdapter commonAdapter;

    public MsgViewAdapterDecorator(Context context, IMsgViewAdapter msgViewAdapter) {
        this.context = context;
        this.msgViewAdapter = msgViewAdapter;
    }

    /**
     * The adapter of a kind of row ({@link MsgViewType}); null where the page gives none.
     */
    public IExtraAdapter getExtraAdapter(int viewType) {
        if (extraAdapters.indexOfKey(viewType) < 0) {
            extraAdapters.put(viewType, msgViewAdapter.getExtraAdapter(viewType));
        }
        IExtraAdapter adapter = extraAdapters.get(viewType);
        if (adapter != null && initialized.add(adapter)) {
            adapter.init(context);
        }
        return adapter;
    }

    public ICommonAdapter getCommonAdapter() {
        if (commonAdapter == null) {
            commonAdapter = msgViewAdapter.getCommonAdapter();
            commonAdapter.init(context);
        }
        return commonAdapter;
    }

    public void release() {
        if (commonAdapter != null) {
            commonAdapter.release();
        }
        for (IExtraAdapter adapter : initialized) {
            adapter.release();
        }
        initialized.clear();
        extraAdapters.clear();
    }
}
