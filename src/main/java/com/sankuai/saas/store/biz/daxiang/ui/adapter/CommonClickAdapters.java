/*
 * Fans out click handling to registered ICommonClickAdapter instances in insertion order. init and
 * release reach every adapter. A click or long click stops at the first adapter that returns true,
 * and that true is reported back as handled.
 */
package com.sankuai.saas.store.biz.daxiang.ui.adapter;

import android.content.Context;
import android.view.View;

import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ICommonClickAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonClickAdapters implements ICommonClickAdapter {

    /**
     * Order of addAdapter calls sets priority; adding one adapter twice makes it run twice.
     */
    private List<ICommonClickAdapter> adapters = new ArrayList<>();

    @Override
    public void init(Context context) {
        for (ICommonClickAdapter adapter : adapters) {
            adapter.init(context);
        }
    }

    @Override
    public boolean onClick(View view, UIMessage message) {
        for (ICommonClickAdapter adapter : adapters) {
            // Later adapters never see a click once an earlier one has consumed it.
            if (adapter.onClick(view, message)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View view, UIMessage message) {
        for (ICommonClickAdapter adapter : adapters) {
            if (adapter.onLongClick(view, message)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void release() {
        for (ICommonClickAdapter adapter : adapters) {
            adapter.release();
        }
    }

    public void addAdapter(ICommonClickAdapter adapter) {
        adapters.add(adapter);
    }

    public void removeAdapter(ICommonClickAdapter adapter) {
        adapters.remove(adapter);
    }
}
