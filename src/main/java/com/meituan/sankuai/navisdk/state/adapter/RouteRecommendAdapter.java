/*
 * Keeps a two-valued route recommendation status and, when the caller asks, notifies registered
 * listeners with a fresh RouteRecommendSnapshot. The status is stored as an int but is written and
 * read only as a boolean.
 */
package com.meituan.sankuai.navisdk.state.adapter;

import android.util.Log;

import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk.utils.NaviLog;

import java.util.ArrayList;
import java.util.List;

public class RouteRecommendAdapter {
    /**
     * Listeners are called in insertion order; duplicates are kept, and each copy is notified.
     */
    private final List<OnRouteRecommendChangeListener> listeners = new ArrayList<>();
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_RECOMMEND = 1;
    private volatile int status = STATUS_NORMAL;



    private void notifyListeners() {
        RouteRecommendSnapshot snapshot = new RouteRecommendSnapshot();
        // The snapshot reflects the status as stored at the moment of notification.
        snapshot.setRecommended(isRecommending());
        for (OnRouteRecommendChangeListener l : listeners) {
            if (l == null) continue;
            l.onRouteRecommendChanged(snapshot);
        }
    }

    /**
     * 设置路线推荐状态
     */
    public void setRecommendStatus(boolean isRecommend, boolean needNotify) {
        // The status is written even when it equals the current one; whether listeners hear about
        // it depends only on needNotify.
        status = isRecommend ? STATUS_RECOMMEND : STATUS_NORMAL;
        if (NaviLog.isLogEnabled()) {
            NaviLog.logWithLevel("NAVI_MACHINE", "RecommendStatus : " + (isRecommend ? "路线推荐态" : "路线正常态") + " needNotify : " + needNotify, Log.VERBOSE);
        }
        if (needNotify){
            notifyListeners();
        }
    }

    public void addListener(OnRouteRecommendChangeListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * 路线推荐态
     */
    public boolean isRecommending() {
        return status == STATUS_RECOMMEND;
    }

    public boolean removeListener(OnRouteRecommendChangeListener listener) {
        if (listener != null) {
            return listeners.remove(listener);
        }
        return false;
    }

    public interface OnRouteRecommendChangeListener {
        void onRouteRecommendChanged(RouteRecommendSnapshot snapshot);
    }
}
