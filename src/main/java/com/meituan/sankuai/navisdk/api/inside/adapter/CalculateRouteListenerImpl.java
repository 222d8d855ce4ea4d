/*
 * Fans route-calculation callbacks out to every registered ICalculateRouteListener, in
 * registration order. For start, success and error events, it first updates the static
 * hover-window flag in HoverWindowInfoDataHolder and then notifies listeners. Progress codes,
 * navigation errors and path lists are forwarded without touching that flag. Every dispatch walks
 * a fresh copy of the listener list.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.interfaces.ICalculateRouteListener;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class CalculateRouteListenerImpl implements ICalculateRouteListener {
    /**
     * Kept free of nulls and duplicates by addListener, and its order is the order in which
     * listeners are called.
     */
    @NonNull
    private final List<ICalculateRouteListener> listeners;
    @NonNull
    private final CallManager callManager;

    public CalculateRouteListenerImpl(@NonNull CallManager callManager) {
        this.callManager = callManager;
        this.listeners = new ArrayList<>();
    }

    /**
     * Duplicates are found with contains, so they are judged by equals, and a listener added twice
     * is still called once per event.
     */
    public void addListener(ICalculateRouteListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onCalculateRouteError(@NonNull CalcRouteResult error) {
        // The hover flag changes before any listener runs, so a listener reading
        // HoverWindowInfoDataHolder already sees the state for this error; the result's source
        // type is passed as the holder's keyMsgCode.
        HoverWindowInfoDataHolder.updateOnRouteError(error.getError().errorCode,
                error.getSourceType());
        notifyRouteError(error);
    }

    private void notifyRouteError(@NonNull CalcRouteResult error) {
        // Copying first lets a listener add or remove listeners during the callback without a
        // ConcurrentModificationException; such changes take effect from the next event.
        List<ICalculateRouteListener> listeners = new ArrayList<>(this.listeners);
        for (int i = 0; i < listeners.size(); i++) {
            ICalculateRouteListener calculateRouteListener =
                    ListUtils.getListElement(listeners, i);
            // Skips a null slot instead of failing the whole dispatch.
            if (calculateRouteListener != null) {
                calculateRouteListener.onCalculateRouteError(error);
            }
        }
    }

    @Override
    public void onCalculateRouteStart(int type, int routeCalcId) {
        // Depending on the calculation type, this may set the hover flag to shown; see
        // HoverWindowInfoDataHolder.updateOnRouteStart.
        HoverWindowInfoDataHolder.updateOnRouteStart(type);
        notifyRouteStart(type, routeCalcId);
    }

    private void notifyRouteStart(int type, int planID) {
        List<ICalculateRouteListener> listeners = new ArrayList<>(this.listeners);
        for (int i = 0; i < listeners.size(); i++) {
            ICalculateRouteListener calculateRouteListener =
                    ListUtils.getListElement(listeners, i);
            if (calculateRouteListener != null) {
                calculateRouteListener.onCalculateRouteStart(type, planID);
            }
        }
    }

    @Override
    public void onCalculateRouteSuccess(@NonNull CalcRouteResult result) {
        // The success path always clears the hover flag, whatever the source type is.
        HoverWindowInfoDataHolder.updateOnRouteSuccess(result.getSourceType());
        notifyRouteSuccess(result);
    }

    private void notifyRouteSuccess(@NonNull CalcRouteResult result) {
        List<ICalculateRouteListener> listeners = new ArrayList<>(this.listeners);
        for (int i = 0; i < listeners.size(); i++) {
            ICalculateRouteListener calculateRouteListener =
                    ListUtils.getListElement(listeners, i);
            if (calculateRouteListener != null) {
                calculateRouteListener.onCalculateRouteSuccess(result);
            }
        }
    }

    @Override
    public void onRouteCalculateCode(int code) {
        // Progress codes go straight to listeners and leave the hover flag as it was.
        notifyRouteProgress(code);
    }

    private void notifyRouteProgress(int code) {
        List<ICalculateRouteListener> listeners = new ArrayList<>(this.listeners);
        for (int i = 0; i < listeners.size(); i++) {
            ICalculateRouteListener calculateRouteListener =
                    ListUtils.getListElement(listeners, i);
            if (calculateRouteListener != null) {
                calculateRouteListener.onRouteCalculateCode(code);
            }
        }
    }

    @Override
    public void onCalculateRouteNaviError(NaviError error, int receiveCount, int
            routePlanId) {
        // Unlike onCalculateRouteError, this path leaves the hover flag untouched.
        notifyRouteFailed(error, receiveCount, routePlanId);

    }

    private void notifyRouteFailed(NaviError error, int receivedCount, int routePlanId) {
        List<ICalculateRouteListener> listeners = new ArrayList<>(this.listeners);
        for (int i = 0; i < listeners.size(); i++) {
            ICalculateRouteListener calculateRouteListener =
                    ListUtils.getListElement(listeners, i);
            if (calculateRouteListener != null) {
                calculateRouteListener.onCalculateRouteNaviError(error, receivedCount,
                        routePlanId);
            }
        }
    }

    @Override
    public void onCalculateRoutePaths(@Nullable List<NaviPath> routes, int receivedCount, int
            routePlanId) {
        // A null route list is passed on unchanged, so listeners must handle null.
        notifyRouteListUpdated(routes, receivedCount, routePlanId);
    }


    private void notifyRouteListUpdated(List<NaviPath> routes, int receivedCount, int
            routePlanId) {
        List<ICalculateRouteListener> listeners = new ArrayList<>(this.listeners);

        for (int i = 0; i < listeners.size(); i++) {
            ICalculateRouteListener calculateRouteListener =
                    ListUtils.getListElement(listeners, i);
            if (calculateRouteListener != null) {
                calculateRouteListener.onCalculateRoutePaths(routes, receivedCount, routePlanId);
            }
        }
    }


    /**
     * Clears registrations immediately, but a dispatch already running still finishes on its own
     * copy.
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(ICalculateRouteListener listener) {
        listeners.remove(listener);
    }

}
