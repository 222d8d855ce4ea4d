/*
 * Describes one view inside a cell: the painting callback that creates and binds its view holder,
 * the data and type passed to that callback, optional click, expose and move-status settings, and
 * an id that alone decides equality. Static factories and chained setters build an item.
 * createViewHolder paints the item without a parent. notifyMoveStatus and dispatchAppearance turn
 * an old-to-new visibility status pair into appear and disappear events, and these events carry a
 * NodePath that buildNodePath builds from the row holding the item.
 */
package com.dianping.shield.node.useritem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.IndexPath;
import com.dianping.shield.node.adapter.ShieldViewHolder;
import com.dianping.shield.node.cellnode.AppearanceDispatchData;
import com.dianping.shield.node.cellnode.AppearanceEvent;
import com.dianping.shield.node.cellnode.MoveStatusEventListener;
import com.dianping.shield.node.cellnode.NodePath;
import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.cellnode.ViewAttachDetachInterface;
import com.dianping.shield.node.cellnode.ViewItemMoveStatusEventListener;
import com.dianping.shield.node.itemcallbacks.ViewClickCallbackWithData;
import com.dianping.shield.node.itemcallbacks.ViewLongClickCallbackWithData;
import com.dianping.shield.node.itemcallbacks.ViewPaintingCallback;
import com.dianping.shield.node.itemcallbacks.ViewRecycledCallback;
import com.dianping.shield.node.itemcallbacks.ViewStatusWithPrefetchListener;
import com.dianping.shield.node.processor.ExposeMoveStatusEventInfoHolder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.Nullable;

/**
 * User item, developer use this to decide the view part of cell
 * 开发者填充的用于决定Cell的View部分的item
 */
public class ViewItem {

    /**
     * Handed to paintingCallback.bindViewHolder in createViewHolder; the three-argument factory
     * and setData set it.
     */
    public Object data;

    /**
     * Passed as the view type to paintingCallback.createViewHolder.
     */
    public String type;

    /**
     * Shared by every ViewItem; getAndIncrement gives each generated id a distinct number (vId_0,
     * vId_1 and so on), also when items are built on several threads.
     */
    private static AtomicLong idCounter = new AtomicLong();

    /**
     * Set through setKey; equals and hashCode ignore it.
     */
    public String key;

    //make view holder id by AtomicLong
    // 通过AtomicLong生成一个id，用于viewHolder的唯一标识
    private String viewId;

    /**
     * Cached hash of viewId, returned by hashCode so that it stays consistent with equals, which
     * compares viewId.
     */
    private int viewIdHash;

    public ViewPaintingCallback paintingCallback;

    /**
     * Copied into the index of the IndexPath that buildNodePath returns.
     */
    public Integer index = -3;

    public ViewClickCallbackWithData clickCallback;

    public ViewLongClickCallbackWithData longClickCallback;

    public ViewRecycledCallback recycledCallback;

    public boolean selected = false;

    //used for listen view status(onAttach onDetach)
    // 用以监听View的事件(onAttach onDetach)
    public ArrayList<ViewAttachDetachInterface> attachDetachListeners;

    public ViewStatusWithPrefetchListener statusListener;

    public ExposeInfo exposeInfo;

    public MoveStatusInfo moveStatusInfo;

    /**
     * Created by the first dispatchAppearance call that finds exposeInfo set, then reused with its
     * row updated.
     */
    private ViewItemMoveStatusEventListener moveStatusEventListener;

    public ArrayList<MoveStatusEventListener<ViewItem>> moveStatusListeners;

    public ViewItem() {
        // Each item built with no argument gets a fresh generated id, so two such items are never
        // equal.
        viewId = "vId_" + idCounter.getAndIncrement();
        viewIdHash = viewId.hashCode();
    }

    /**
     * Items built with the same non-null id are equal and hash alike; a null id falls back to a
     * generated id, as in the no-argument constructor.
     */
    public ViewItem(String id) {
        if (id != null) {
            viewId = id;
        } else {
            viewId = "vId_" + idCounter.getAndIncrement();
        }
        viewIdHash = viewId.hashCode();
    }

    public static ViewItem createWithCallback(ViewPaintingCallback paintingCallback) {
        return new ViewItem().setPaintingCallback(paintingCallback);
    }

    public static ViewItem createWithCallbackAndType(ViewPaintingCallback paintingCallback, String type) {
        return new ViewItem()
                .setPaintingCallback(paintingCallback)
                .setType(type);
    }

    /**
     * Each setter returns this, so the calls chain onto the one new item.
     */
    public static ViewItem createWithCallbackTypeAndData(ViewPaintingCallback paintingCallback, String type, Object data) {
        return new ViewItem()
                .setPaintingCallback(paintingCallback)
                .setType(type)
                .setData(data);
    }

    public ViewItem setPaintingCallback(ViewPaintingCallback paintingCallback) {
        this.paintingCallback = paintingCallback;
        return this;
    }

    public ViewItem setClickCallback(ViewClickCallbackWithData clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    public ViewItem setLongClickCallback(ViewLongClickCallbackWithData longClickCallback) {
        this.longClickCallback = longClickCallback;
        return this;
    }

    public ViewItem setData(Object data) {
        this.data = data;
        return this;
    }

    public ViewItem setType(String type) {
        this.type = type;
        return this;
    }

    public ViewItem setExposeInfo(ExposeInfo exposeInfo) {
        this.exposeInfo = exposeInfo;
        return this;
    }

    public ViewItem setMoveStatusInfo(MoveStatusInfo moveStatusInfo) {
        this.moveStatusInfo = moveStatusInfo;
        return this;
    }

    public ViewItem setKey(String key) {
        this.key = key;
        return this;
    }

    @Override
    public int hashCode() {
        return viewIdHash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            ViewItem other = (ViewItem) obj;
            // Equality depends only on viewId, so equal items may differ in data, type and
            // callbacks.
            return viewId == null ? other.viewId == null : viewId.equals(other.viewId);
        }
    }

    /**
     * Builds and binds a holder outside any parent: createViewHolder gets a null parent and
     * bindViewHolder a null third argument; without a painting callback the method returns null.
     */
    @Nullable
    public ShieldViewHolder createViewHolder(Context context) {
        if (paintingCallback != null) {
            ShieldViewHolder viewHolder = paintingCallback.createViewHolder(context, null, type);
            paintingCallback.bindViewHolder(viewHolder, data, null);
            return viewHolder;
        }
        return null;
    }

    /**
     * Returns a new NodePath with a new IndexPath. Section, row, cell, agent and rowType come from
     * the row's path when the row and its path exist. The indexPath row and section are copied
     * only when that indexPath also exists. The index is always this item's own. Example: a row at
     * section 2, row 5 and an item index of 1 give section 2, row 5, index 1; a null row sets only
     * the index.
     */
    public NodePath buildNodePath(@Nullable ShieldRow row) {
        NodePath nodePath = new NodePath();
        if (row != null && row.getNodePath() != null) {
            nodePath.section = row.getNodePath().section;
            nodePath.row = row.getNodePath().row;
            nodePath.cell = row.getNodePath().cell;
            nodePath.agent = row.getNodePath().agent;
            nodePath.rowType = row.getNodePath().rowType;
        }
        nodePath.indexPath = new IndexPath();
        if (row != null && row.getNodePath() != null && row.getNodePath().indexPath != null) {
            nodePath.indexPath.row = row.getNodePath().indexPath.row;
            nodePath.indexPath.section = row.getNodePath().indexPath.section;
        }
        nodePath.indexPath.index = index;
        return nodePath;
    }

    /**
     * Does nothing without moveStatusInfo and its callback, or when fromStatusChange yields null
     * for the status pair. Otherwise each event becomes one callback call: partly events map to
     * ExposeScope.PX and fully events to ExposeScope.COMPLETE, and the scroll direction,
     * moveStatusInfo.data and extra are passed through.
     */
    public void notifyMoveStatus(AppearanceDispatchData<ViewItem> data, @Nullable ShieldRow row) {
        if (moveStatusInfo != null && moveStatusInfo.moveStatusCallback != null) {
            AppearanceEvent[] events = AppearanceEvent.fromStatusChange(data.oldStatus, data.newStatus);
            if (events == null) {
                return;
            }
            for (AppearanceEvent appearanceEvent : events) {
                // Every event other than the two appear kinds is sent as a disappear.
                if (appearanceEvent == AppearanceEvent.PARTLY_APPEAR || appearanceEvent == AppearanceEvent.FULLY_APPEAR) {
                    moveStatusInfo.moveStatusCallback.onAppear(appearanceEvent == AppearanceEvent.PARTLY_APPEAR ? ExposeScope.PX : ExposeScope.COMPLETE, data.scrollDirection, moveStatusInfo.data, buildNodePath(row), data.extra);
                } else {
                    moveStatusInfo.moveStatusCallback.onDisappear(appearanceEvent == AppearanceEvent.PARTLY_DISAPPEAR ? ExposeScope.PX : ExposeScope.COMPLETE, data.scrollDirection, moveStatusInfo.data, buildNodePath(row), data.extra);
                }
            }
        }
    }

    /**
     * Keeps one listener per item; the main-looper handler is made only when the listener is first
     * created, and later calls only point the listener at the current row.
     */
    private void initMoveStatusListener(@Nullable ShieldRow row) {
        if (moveStatusEventListener == null) {
            moveStatusEventListener = new ViewItemMoveStatusEventListener(new ExposeMoveStatusEventInfoHolder(), exposeInfo, new Handler(Looper.getMainLooper()), row);
        } else {
            moveStatusEventListener.updateRow(row);
        }
    }

    /**
     * Drives expose tracking through the listener, while notifyMoveStatus uses the move-status
     * callback; without exposeInfo nothing happens and no listener is created.
     */
    public void dispatchAppearance(AppearanceDispatchData<ViewItem> data, @Nullable ShieldRow row) {
        if (exposeInfo == null) {
            return;
        }
        initMoveStatusListener(row);
        // initMoveStatusListener has to run before this because the loop below uses
        // moveStatusEventListener, which stays null until that call.
        AppearanceEvent[] events = AppearanceEvent.fromStatusChange(data.oldStatus, data.newStatus);
        if (events != null) {
            for (AppearanceEvent appearanceEvent : events) {
                if (appearanceEvent == AppearanceEvent.PARTLY_APPEAR || appearanceEvent == AppearanceEvent.FULLY_APPEAR) {
                    moveStatusEventListener.onAppear(appearanceEvent, data);
                } else {
                    moveStatusEventListener.onDisappear(appearanceEvent, data);
                }
            }
        }
    }
}
