/*
 * Keeps process-wide static state for navigation SDK initialization: pending init listeners, the
 * init info provider, start parameters and two failure counters. Results come in through the
 * publisher from getResultPublisher or through handleFail. Each outcome goes out once to every
 * listener registered so far, and then the list is replaced, so later callers must register again.
 * handleFail also reports status to MtNaviManager and, after enough failures, reports UNKNOWN and
 * counts a reset that MtNaviConst.isResetCountValid checks.
 */
package com.meituan.sankuai.navisdk.shadow.constant;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.horn.PresetHornManager;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;

import java.util.ArrayList;

@Keep
public class MtNaviDynDataHolder {

    private static final String TAG = "ShadowPluginDataHolder";
    /**
     * Only ever incremented here, in handleFail, so it grows for the life of the process.
     */
    public static int resetCount = 0; //重置so库的总次数
    /**
     * Counts failures other than UNZIP_FORBIDDEN; the code shown zeroes it only when it reaches
     * the threshold, not on success.
     */
    public static int loadFailToRestCount = 0; //连续加载失败的次数，达到 PresetHornManager 配置的 loadFailToRestThreshold 后置为0
    @Keep
    public static ArrayList<IActionResultListener> listenersForNaviInit = new ArrayList<>();
    @Keep
    public static InfoProvider infoProviderForNaviInit;
    /**
     * One shared publisher that forwards each result to the matching notify method, so whoever
     * holds it drives the fan-out to listeners.
     */
    @Keep
    private static final IActionResultListener listenerForNaviInit = new IActionResultListener() {
        @Override
        public void onSuccess() {
            notifyListenersSuccess();
        }

        @Override
        public void onFailure(String msg) {
            notifyListenersFail(msg);
        }
    };
    @Keep
    public static ApiClass.StartNaviParams startNaviParams;

    public static void addListener(@Nullable IActionResultListener listener) {
        // A null listener is ignored, and the contains check drops a listener that is already
        // registered by equals.
        if (null != listener && !listenersForNaviInit.contains(listener)) {
            listenersForNaviInit.add(listener);
        }
    }

    public static void removeListener(IActionResultListener listener) {
        if (null != listener) {
            listenersForNaviInit.remove(listener);
        }
    }

    public static void handleFail(String tagPrefix, int statusCode, String msg) {
        LoganProxy.w("Shadow-MtNavi-" + tagPrefix + msg, 3);
        // Only the exact message "loadSoFail" marks the cache for clearing and flags an SDK error.
        if ("loadSoFail".equals(msg)) {
            FileUtil.setNeedClearCache();
            MtNaviManager.getInstance().setSDKError(true);
        }
        MtNaviManager.getInstance().updateAndNotifyPluginStatus(statusCode,msg);
        // Because of the short-circuit &&, UNZIP_FORBIDDEN never increments the counter. With
        // threshold 3, the third counted failure reports UNKNOWN after the failure status, adds
        // one to resetCount and zeroes the counter.
        if (statusCode != MtNaviConst.ComponentStatus.UNZIP_FORBIDDEN && ++loadFailToRestCount >=
                PresetHornManager.getHornConfigPreset().loadFailToRestThreshold) {
            MtNaviManager.getInstance().updateAndNotifyPluginStatus(MtNaviConst.ComponentStatus.UNKNOWN,msg);
            resetCount++;
            loadFailToRestCount = 0;
        }
        // Listeners hear the failure after the status updates, whether or not a reset was counted.
        notifyListenersFail(msg);
    }

    @Keep
    public static void notifyListenersFail(String msg) {
        LoganProxy.w("Shadow-MtNavi-" + TAG + " notifyListenersFail() = [" + msg + "]", 3);
        // The list is swapped before iterating, so a listener that calls addListener from its
        // callback joins the new list and is not called again in this pass.
        ArrayList<IActionResultListener> listenersTemp = listenersForNaviInit;
        listenersForNaviInit = new ArrayList<>();
        for (IActionResultListener listener : listenersTemp) {
            listener.onFailure(msg);
        }
    }

    @Keep
    public static void notifyListenersSuccess() {
        // The status update is sent before any listener runs.
        MtNaviManager.getInstance().updateAndNotifyPluginStatus(MtNaviConst.ComponentStatus.SUCCESS_SDK_INITED, "导航SDK 初始化完毕");
        LoganProxy.w("Shadow-MtNavi-" + TAG + " notifyListenersSuccess ", 3);
        ArrayList<IActionResultListener> listenersTemp = listenersForNaviInit;
        listenersForNaviInit = new ArrayList<>();
        for (IActionResultListener listener : listenersTemp) {
            listener.onSuccess();
        }
        //重置“重置so库次数” & 上报导航初始化成功
        if (FileUtil.getClearCacheTimes() > 0) {
            FileUtil.setClearCacheTimes(0);
            PluginManager.getInstance().report(MtNaviPluginReport.RELOAD_SO_SUCCESS, null, null, null);
        }
    }

    @Keep
    public static IActionResultListener getResultPublisher() {
        return listenerForNaviInit;
    }
}
