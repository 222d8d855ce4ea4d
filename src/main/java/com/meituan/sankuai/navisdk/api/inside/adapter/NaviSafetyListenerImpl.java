/*
 * Bridges the navigation engine's safety callbacks to any number of client listeners and
 * reference-counts the engine safety service behind them. Synchronized register and unregister
 * methods keep a map from each client listener to a location listener made for it. The first
 * registration starts the engine service through INaviTbt, each registration starts location
 * updates for its own location listener, and removing the last one stops the service. Engine
 * callbacks are logged and forwarded to a copy of the registered listeners taken under the lock.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import androidx.annotation.NonNull;

import com.meituan.android.common.pos.ILocateListener;
import com.meituan.android.common.pos.LocateController;
import com.meituan.android.common.pos.LocationInfoData;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectEndInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectStartInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyEvent;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyLightCountdown;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyWarning;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INaviSafety;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INaviSafetyListener;
import com.meituan.sankuai.navisdk.base.LogHolder;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NaviSafetyListenerImpl implements INaviSafetyListener, INaviSafety {

    private static final String LOG_TAG = "NaviSafetyListenerImpl";

    @NonNull
    private final CallManager callManager;

    /**
     * The key set holds the listeners that receive forwarded callbacks, and its size is the count
     * that decides when the engine service starts and stops. Each value is the location listener
     * started for that key, kept so the same instance can be passed to stopLocate2. Guarded by
     * this object's monitor, except in getListenerCount.
     */
    private final HashMap<INaviSafetyListener, ILocateListener> listenerLocators = new HashMap<>();

    public NaviSafetyListenerImpl(@NonNull final CallManager callManager) {
        this.callManager = callManager;
    }

    /**
     * Copies the keys under the lock so the forwarding loops run outside it. A listener that
     * registers or unregisters from inside a callback then changes the map, not the list being
     * walked, so no ConcurrentModificationException is thrown.
     */
    private synchronized List<INaviSafetyListener> snapshotListeners() {
        return new ArrayList<>(listenerLocators.keySet());
    }

    @Override
    public synchronized void registerSafetyListener(INaviSafetyListener listener) {
        // A null or already registered listener is ignored, so registering the same listener twice
        // neither counts twice nor starts a second location request.
        if (listener == null || listenerLocators.containsKey(listener)) {
            return;
        }
        if (!Navigator.getInstance().isInitialized()) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " 还未初始化导航SDK", 3);
            LogHolder.log(32, "SAFETY：" + "startNaviSafetyService 还未初始化导航SDK");
            return;
        }

        // This cloud switch is read only after the initialized check passes. When it is off,
        // nothing is registered and the engine service stays as it was.
        if (!Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_safety_service_enabled) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " 安全服务云控关闭了", 3);
            LogHolder.log(32, "SAFETY：" + "startNaviSafetyService 安全服务云控关闭了");
            return;
        }
        // Each registration gets its own location listener, which only writes a log line per fix.
        // It lives exactly as long as the registration.
        ILocateListener locateListener = new ILocateListener() {
            @Override
            public void onLocated(LocationInfoData locationInfoData) {
                LogHolder.log(32, "SAFETY：" + "loc");
            }
        };
        // This is tested before the put, so the map still holds only the earlier registrations and
        // the service starts only on the 0-to-1 transition. For example, a second listener finds
        // one entry and skips the start.
        if (listenerLocators.isEmpty()) {
            LogHolder.log(32, "SAFETY：" + "startNaviSafetyService");
            callManager.get(INaviTbt.class).startNaviSafetyService();
        }
        listenerLocators.put(listener, locateListener);
        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " startNaviSafetyService() called with: listener = [" + listenerLocators.size() + "]", 3);
        int interval = 1;
        int permissionCheckInterval = 1;
        LocateController.getInstance().startLocate2(locateListener, interval, permissionCheckInterval);
    }

    /**
     * All five callbacks work the same way: log the arguments as GsonUtil JSON, then pass the same
     * objects to each listener in the snapshot. Delivery order is HashMap iteration order, not
     * registration order.
     */
    @Override
    public void onLightCountdownInfo(CommonData commonData, List<SafetyLightCountdown> info) {
        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " onLightCountdownInfo() called with: commonData = [" + GsonUtil.toJson(commonData) + "], info = [" + GsonUtil.toJson(info) + "]", 3);
        LogHolder.log(32, "SAFETY：" + "Light");
        for (INaviSafetyListener listener : snapshotListeners()) {
            listener.onLightCountdownInfo(commonData, info);
        }
    }

    @Override
    public void onSafetyCollectEnd(CommonData commonData, List<CollectEndInfo> info) {
        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " onSafetyCollectEnd() called with: commonData = [" + GsonUtil.toJson(commonData) + "], info = [" + GsonUtil.toJson(info) + "]", 3);
        LogHolder.log(32, "SAFETY：" + "CollectEnd");
        for (INaviSafetyListener listener : snapshotListeners()) {
            listener.onSafetyCollectEnd(commonData, info);
        }
    }

    @Override
    public void onSafetyCollectStart(CommonData commonData, List<CollectStartInfo> info) {
        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " onSafetyCollectStart() called with: commonData = [" + GsonUtil.toJson(commonData) + "], info = [" + GsonUtil.toJson(info) + "]", 3);
        LogHolder.log(32, "SAFETY：" + "CollectStart");
        for (INaviSafetyListener listener : snapshotListeners()) {
            listener.onSafetyCollectStart(commonData, info);
        }
    }

    @Override
    public void onSafetyEvent(CommonData commonData, List<SafetyEvent> events) {
        LogHolder.log(32, "SAFETY：" + "Event");
        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " onSafetyEvent() called with: commonData = [" + GsonUtil.toJson(commonData) + "], events = [" + GsonUtil.toJson(events) + "]", 3);
        for (INaviSafetyListener listener : snapshotListeners()) {
            listener.onSafetyEvent(commonData, events);
        }
    }

    @Override
    public void onWarningInfo(CommonData commonData, List<SafetyWarning> warnings) {
        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " onWarningInfo() called with: commonData = [" + GsonUtil.toJson(commonData) + "], warnings = [" + GsonUtil.toJson(warnings) + "]", 3);
        LogHolder.log(32, "SAFETY：" + "warning");
        for (INaviSafetyListener listener : snapshotListeners()) {
            listener.onWarningInfo(commonData, warnings);
        }
    }

    /**
     * Reverses registerSafetyListener. It stops the location listener paired with this listener
     * and, when that was the last entry, stops the engine service.
     */
    @Override
    public synchronized void unregisterSafetyListener(INaviSafetyListener listener) {
        if (listener == null) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " 传入的监听不可为空", 3);
            return;
        }
        // When the SDK is not initialized, this returns before touching the map, so the listener
        // stays registered and its location updates keep running.
        if (!Navigator.getInstance().isInitialized()) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " stopNaviSafetyService 还未初始化导航SDK", 3);
            LogHolder.log(32, "SAFETY：" + "stopNaviSafetyService 还未初始化导航SDK");
            return;
        }
        ILocateListener locateListener = listenerLocators.remove(listener);
        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " stopNaviSafetyService() called with: listener = [" + listenerLocators.size() + "]", 3);
        // remove returns null for a listener that was never registered or was already removed, so
        // a repeated call stops nothing and never stops the service twice.
        if (locateListener != null) {
            LocateController.getInstance().stopLocate2(locateListener);
            if (listenerLocators.isEmpty()) {
                LogHolder.log(32, "SAFETY：" + "stopNaviSafetyService");
                callManager.get(INaviTbt.class).stopNaviSafetyService();
            }
        }
    }

    /**
     * This is the same count that starts and stops the engine service, read without taking the
     * lock.
     */
    public int getListenerCount() {
        if (listenerLocators == null) {
            return -1;
        }
        return listenerLocators.size();
    }

    /**
     * Stops every location listener, clears all entries, stops the engine service and returns 0.
     * It returns 1 when nothing is registered and 2 when the SDK is not initialized. The empty
     * check comes first, so an empty map yields 1 even before initialization.
     */
    public synchronized int forceStopNaviSafetyService() {
        if (listenerLocators.isEmpty()) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " 未启动安全服务", 3);
            return 1;
        }
        if (!Navigator.getInstance().isInitialized()) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " 还未初始化导航SDK", 3);
            LogHolder.log(32, "SAFETY：" + "还未初始化导航SDK");
            return 2;
        }
        LogHolder.log(32, "SAFETY：" + "forceStopNaviSafetyService");
        for (ILocateListener locateListener : listenerLocators.values()) {
            LocateController.getInstance().stopLocate2(locateListener);
        }
        listenerLocators.clear();
        if (listenerLocators.isEmpty()) {
            LogHolder.log(32, "SAFETY：" + "stopNaviSafetyService");
            callManager.get(INaviTbt.class).stopNaviSafetyService();
        }
        return 0;
    }
}
