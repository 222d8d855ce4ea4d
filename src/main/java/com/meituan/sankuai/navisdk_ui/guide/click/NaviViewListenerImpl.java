/*
 * Composite INaviViewListener that holds an ordered list of listeners. Each interface callback
 * loops over that list and passes the same arguments to every entry. addListener, removeListener
 * and clearListeners manage membership, so this object can be handed to code that expects a single
 * listener. Only onNaviCloseClicked iterates a snapshot; every other callback walks the live list.
 */
package com.meituan.sankuai.navisdk_ui.guide.click;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.model.NaviCross;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk_ui.guide.click.model.NaviOperateStatus;
import com.meituan.sankuai.navisdk_ui.guide.click.model.NaviOverViewStatus;
import com.meituan.sankuai.navisdk_ui.skin.MapStyle;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 导航View监听器实现类
 **/
public class NaviViewListenerImpl implements INaviViewListener {

    /**
     * Every callback is fanned out to each registered listener in the order they were added. A
     * listener must not add or remove listeners from inside a callback (but the close's, which goes
     * over a copy), because the for-each
     * iterator over this ArrayList would throw ConcurrentModificationException. There is no
     * locking, so registration and dispatch must stay on one thread.
     */
    private final List<INaviViewListener> listeners = new ArrayList<>();

    @Override
    public void onGuideTypeChanged(int guideType) {
        // A listener that throws ends the loop, so listeners after it miss this event; the same
        // holds for every forwarding method below.
        for (INaviViewListener listener : listeners) {
            listener.onGuideTypeChanged(guideType);
        }
    }

    @Override
    public void onOperateStatusChanged(NaviOperateStatus naviOperateStatus) {
        for (INaviViewListener listener : listeners) {
            listener.onOperateStatusChanged(naviOperateStatus);
        }
    }

    @Override
    public void onCrossViewShown(View boxView, NaviVectorCrossGuideInfo vectorCrossGuideInfo) {
        // boxView and the guide info are handed over as the same references, so all listeners
        // share those objects.
        for (INaviViewListener listener : listeners) {
            listener.onCrossViewShown(boxView, vectorCrossGuideInfo);
        }
    }

    @Override
    public void onScaleLevelChanged(int zoomIn) {
        for (INaviViewListener listener : listeners) {
            listener.onScaleLevelChanged(zoomIn);
        }
    }

    @Override
    public void onRouteRecalculate() {
        for (INaviViewListener listener : listeners) {
            listener.onRouteRecalculate();
        }
    }

    @Override
    public void onMapStyleChanged(@NonNull MapStyle mapStyle) {
        for (INaviViewListener listener : listeners) {
            listener.onMapStyleChanged(mapStyle);
        }
    }

    @Override
    public void onNaviViewReady() {
        for (INaviViewListener listener : listeners) {
            // There is no replay: a listener added after this call never gets the earlier
            // onNaviViewReady.
            listener.onNaviViewReady();
        }
    }

    @Override
    public void onNaviStopped() {
        for (INaviViewListener listener : listeners) {
            listener.onNaviStopped();
        }
    }

    @Override
    public void onCustomViewAttached(View customView) {
        for (INaviViewListener listener : listeners) {
            listener.onCustomViewAttached(customView);
        }
    }

    @Override
    public void onOverViewStatusChanged(NaviOverViewStatus naviOverViewStatus) {
        for (INaviViewListener listener : listeners) {
            listener.onOverViewStatusChanged(naviOverViewStatus);
        }
    }

    @Override
    public void onMapTouched() {
        for (INaviViewListener listener : listeners) {
            listener.onMapTouched();
        }
    }

    @Override
    public void onNaviCloseClicked() {
        // a copy: the close ends the navigation, which removes the page's listeners meanwhile
        for (INaviViewListener listener : new ArrayList<>(listeners)) {
            // Listeners removed by an earlier listener's close handling still get this call,
            // because the snapshot was taken before the loop.
            listener.onNaviCloseClicked();
        }
    }

    @Override
    public void onCrossGuideShown(NaviCross cross, NaviVectorCrossGuideInfo vectorCrossGuideInfo) {
        for (INaviViewListener listener : listeners) {
            listener.onCrossGuideShown(cross, vectorCrossGuideInfo);
        }
    }

    @Override
    public void onMarkerClicked(@NonNull Marker marker, @Nullable int resourceType) {
        for (INaviViewListener listener : listeners) {
            listener.onMarkerClicked(marker, resourceType);
        }
    }

    @Override
    public void onBroadcastModeChanged(int broadcastMode) {
        for (INaviViewListener listener : listeners) {
            listener.onBroadcastModeChanged(broadcastMode);
        }
    }

    @Override
    public void onSkinChanged(int skin) {
        for (INaviViewListener listener : listeners) {
            listener.onSkinChanged(skin);
        }
    }

    @Override
    public void onAutoZoomChanged(boolean autoZoom) {
        for (INaviViewListener listener : listeners) {
            listener.onAutoZoomChanged(autoZoom);
        }
    }

    @Override
    public void onBackPressed() {
        // Every listener is called, and the method returns nothing, so no listener can consume the
        // back press and stop the others.
        for (INaviViewListener listener : listeners) {
            listener.onBackPressed();
        }
    }

    @Override
    public void onTrafficVisibilityChanged(boolean isShow) {
        for (INaviViewListener listener : listeners) {
            listener.onTrafficVisibilityChanged(isShow);
        }
    }

    @Override
    public void onUpdateCrossImageProgressInfo(int gStep, NaviVectorCrossGuideInfo vectorCrossGuideInfo) {
        for (INaviViewListener listener : listeners) {
            listener.onUpdateCrossImageProgressInfo(gStep, vectorCrossGuideInfo);
        }
    }


    @Override
    public void onFeedbackClicked() {
        for (INaviViewListener listener : listeners) {
            listener.onFeedbackClicked();
        }
    }

    /**
     * 添加事件监听器
     *
     * @param listener 事件监听器
     */
    public void addListener(INaviViewListener listener) {
        // Duplicates are checked with equals, so a listener added twice is still called once per
        // event; null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除指定监听器
     */
    public void removeListener(INaviViewListener engineListener) {
        // Removes the first equal entry; an absent or null argument leaves the list unchanged.
        listeners.remove(engineListener);
    }

    /**
     * Drops every listener, so later callbacks reach nobody until addListener is called again.
     */
    public void clearListeners() {
        listeners.clear();
    }

}
