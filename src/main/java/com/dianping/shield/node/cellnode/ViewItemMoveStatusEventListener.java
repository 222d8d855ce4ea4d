package com.dianping.shield.node.cellnode;

import android.os.Handler;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.node.itemcallbacks.ExposeCallback;
import com.dianping.shield.node.processor.ExposeMoveStatusEventInfoHolder;
import com.dianping.shield.node.useritem.ExposeInfo;
import com.dianping.shield.node.useritem.ViewItem;

/**
 * Counts a view item as shown: when it comes into sight to its expose info's scope, an exposure
 * is posted on the handler after the stay time; if it goes out of sight first, the exposure is
 * dropped. At most maxExposeCount exposures are told.
 */
public class ViewItemMoveStatusEventListener {

    private final ExposeMoveStatusEventInfoHolder holder;
    private final ExposeInfo exposeInfo;
    private final Handler handler;
    private ShieldRow row;

    public ViewItemMoveStatusEventListener(ExposeMoveStatusEventInfoHolder holder, ExposeInfo exposeInfo, Handler handler, ShieldRow row) {
        this.holder = holder;
        this.exposeInfo = exposeInfo;
        this.handler = handler;
        this.row = row;
    }

    public void updateRow(ShieldRow row) {
        this.row = row;
    }

    public void onAppear(AppearanceEvent event, AppearanceDispatchData<ViewItem> data) {
        if (event != appearEvent() || holder.pendingExpose != null
                || holder.exposedCount >= exposeInfo.maxExposeCount) {
            return;
        }
        holder.pendingExpose = new Runnable() {
            @Override
            public void run() {
                holder.pendingExpose = null;
                holder.exposedCount++;
                ExposeCallback callback = exposeInfo.exposeCallback;
                if (callback != null) {
                    callback.onExpose(exposeInfo.data, holder.exposedCount, row != null ? row.getNodePath() : null);
                }
            }
        };
        handler.postDelayed(holder.pendingExpose, exposeInfo.stayDuration);
    }

    public void onDisappear(AppearanceEvent event, AppearanceDispatchData<ViewItem> data) {
        if (event == disappearEvent() && holder.pendingExpose != null) {
            handler.removeCallbacks(holder.pendingExpose);
            holder.pendingExpose = null;
        }
    }

    /** The step that brings the item into sight to its scope. */
    private AppearanceEvent appearEvent() {
        return exposeInfo.exposeScope == ExposeScope.COMPLETE ? AppearanceEvent.FULLY_APPEAR : AppearanceEvent.PARTLY_APPEAR;
    }

    /** The step that takes it out of sight to its scope. */
    private AppearanceEvent disappearEvent() {
        return exposeInfo.exposeScope == ExposeScope.COMPLETE ? AppearanceEvent.FULLY_DISAPPEAR : AppearanceEvent.PARTLY_DISAPPEAR;
    }
}
