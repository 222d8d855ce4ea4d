/*
 * Fans each floating-widget event out to a list of listeners: the class is an ArrayList of
 * IFloatingNaviViewListener and is itself such a listener, so FloatingNaviView can hold one
 * instance and call it like a single listener. Each callback first writes a FloatingViewLog entry
 * with an event label and the list's toString, then calls the same method on each element in list
 * order.
 */
package com.meituan.sankuai.navisdk_ui.floating;

import android.view.View;

import com.meituan.sankuai.navisdk.api.inside.interfaces.IFloatingNaviViewManager;
import com.meituan.sankuai.navisdk.infrastructure.log.hronLog.FloatingViewLog;

import java.util.ArrayList;

public class FloatingNaviViewListenerNotifier extends ArrayList<IFloatingNaviViewManager.IFloatingNaviViewListener> implements IFloatingNaviViewManager.IFloatingNaviViewListener {
    @Override
    public void onVisibilityChanged(boolean overExitBtn) {
        FloatingViewLog.getInstance().recordString("FloatingNaviViewListenerNotifier", "onDragOverExitNaviBtn").recordString("listener", this.toString()).flush("FloatingView");
        // Iterates with the list's iterator, so adding or removing listeners from inside a
        // callback can throw ConcurrentModificationException, and an exception in one listener
        // skips the listeners after it.
        for (IFloatingNaviViewManager.IFloatingNaviViewListener listener : this) {
            listener.onVisibilityChanged(overExitBtn);
        }
    }

    @Override
    public void onShown() {
        FloatingViewLog.getInstance().recordString("FloatingNaviViewListenerNotifier", "onShow").recordString("listener", this.toString()).flush("FloatingView");
        for (IFloatingNaviViewManager.IFloatingNaviViewListener listener : this) {
            listener.onShown();
        }
    }

    @Override
    public void onHidden() {
        // Logged under the label onExitNavi; several labels differ from the method names, for
        // example onDragStart is logged as onBeginDrag.
        FloatingViewLog.getInstance().recordString("FloatingNaviViewListenerNotifier", "onExitNavi").recordString("listener", this.toString()).flush("FloatingView");
        for (IFloatingNaviViewManager.IFloatingNaviViewListener listener : this) {
            listener.onHidden();
        }
    }

    @Override
    public void onClick(View viewClicked) {
        FloatingViewLog.getInstance().recordString("FloatingNaviViewListenerNotifier", "onClick").recordString("listener", this.toString()).flush("FloatingView");
        for (IFloatingNaviViewManager.IFloatingNaviViewListener listener : this) {
            listener.onClick(viewClicked);
        }
    }

    @Override
    public void onDismiss() {
        FloatingViewLog.getInstance().recordString("FloatingNaviViewListenerNotifier", "onDismiss").recordString("listener", this.toString()).flush("FloatingView");
        for (IFloatingNaviViewManager.IFloatingNaviViewListener listener : this) {
            listener.onDismiss();
        }
    }

    @Override
    public void onDragStart() {
        FloatingViewLog.getInstance().recordString("FloatingNaviViewListenerNotifier", "onBeginDrag").recordString("listener", this.toString()).flush("FloatingView");
        for (IFloatingNaviViewManager.IFloatingNaviViewListener listener : this) {
            listener.onDragStart();
        }
    }

    @Override
    public void onDragEnd() {
        FloatingViewLog.getInstance().recordString("FloatingNaviViewListenerNotifier", "onEndDrag").recordString("listener", this.toString()).flush("FloatingView");
        for (IFloatingNaviViewManager.IFloatingNaviViewListener listener : this) {
            listener.onDragEnd();
        }
    }

    /**
     * Lists each listener's class name, so two listeners give "size=2, items=a.A, b.B". The
     * trailing separator is cut only when the list is non-empty, so an empty list yields "size=0,
     * items=".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("size=").append(this.size()).append(", items=");
        for (IFloatingNaviViewManager.IFloatingNaviViewListener listener : this) {
            sb.append(listener.getClass().getName()).append(", ");
        }
        // 去掉末尾多余的分隔符
        if (!this.isEmpty()) {
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }
}
