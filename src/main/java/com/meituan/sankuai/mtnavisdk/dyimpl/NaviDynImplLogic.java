/*
 * Implements the navigation callback interface by passing each call on to the navigation SDK
 * singletons (Navigator, LocateManager, Statistic). Most calls are wrapped in a catch of
 * Throwable, so SDK faults become error reports and fallback values instead of crashes.
 * Route-listener calls adapt shadow listeners to SDK listeners and cache the adapter on the shadow
 * listener, so add and remove work on the same object. initNavi sets a static failure flag that
 * every open-navigation method checks before it launches anything, so initNavi is expected to run
 * first.
 */
package com.meituan.sankuai.mtnavisdk.dyimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.meituan.android.common.pos.ILocateListener;
import com.meituan.android.common.pos.LocationInfoData;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.locate.LocateManager;
import com.meituan.sankuai.navisdk.api.inside.interfaces.CalcRouteCallbacks;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICalculateRouteListener;
import com.meituan.sankuai.navisdk.api.inside.model.BikeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviCallbackRaptor;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.api.INaviCallback;
import com.meituan.sankuai.navisdk.shadow.api.NaviExtraInfo;
import com.meituan.sankuai.navisdk.shadow.api.ShadowNaviCalculateRouteListener;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviDynDataHolder;
import com.meituan.sankuai.navisdk.shadow.horn.PresetHornManager;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.OneMapProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.SnackbarProxy;
import com.meituan.sankuai.navisdk.shadow.util.LogUtils;
import com.meituan.sankuai.navisdk.tbt.model.NaviRouteData;

import java.util.List;

@Keep
public class NaviDynImplLogic implements INaviCallback {

    /**
     * Error key sent to the plugin error report for every failure that goes through reportError.
     */
    private static final String NAVI_CALL_BACK_CATCH_ERROR = "mtnv_navi_call_back_catch_error";
    /**
     * Static, so all instances share it: it is set when initialization fails and cleared at the
     * start of each initNavi call; while it is true, each open-navigation method returns early.
     */
    private static boolean initFail = false;
    private static final String TAG = "NaviDynImpl";
    /**
     * Listener currently registered by startLocate, or null when none is; kept so the same object
     * can be unregistered later.
     */
    private ILocateListener locateListener = null;

    /**
     * Sends the throwable's text and the failing method name to the plugin error report and also
     * writes them to the code log; it throws nothing, so each caller picks its own fallback.
     */
    private void reportError(Throwable throwable, String funcName) {
        PluginManager.getInstance().reportError(
                NAVI_CALL_BACK_CATCH_ERROR,
                throwable.toString(),
                funcName,
                null);
        AppProxy.codeLogE(getClass(), funcName, throwable.toString());
    }

    @Override
    public void addCalculateRouteListener(final ShadowNaviCalculateRouteListener listener) {
        if (listener == null) {
            return;
        }
        try {
            // The adapter is built once per shadow listener and stored on it, so a second add
            // registers the same object and removeCalculateRouteListener can unregister it by that
            // reference.
            if (listener.realCalculateRouteListener == null) {
                listener.realCalculateRouteListener = new ICalculateRouteListener() {
                    @Override
                    public void onCalculateRouteStart(int type, int id) {
                        listener.onCalculateRouteStart(type, id);
                    }

                    @Override
                    public void onCalculateRouteError(@NonNull CalcRouteResult errorResult) {
                        // Copies the code and message into the shadow API's error type, because
                        // the shadow listener does not take the SDK's NaviError.
                        NaviError callbackError = errorResult.getError();
                        ApiClass.NaviError naviError = new ApiClass.NaviError(callbackError.errorCode, callbackError.message);
                        listener.onCalculateRouteError(errorResult.getSourceType(), errorResult.getStatus(), naviError);
                    }

                    @Override
                    public void onCalculateRouteSuccess(@NonNull CalcRouteResult naviRouteDatas) {
                        listener.onCalculateRouteSuccess(naviRouteDatas.getSourceType(), naviRouteDatas.getStatus());
                    }

                    // These three callbacks are not passed to the shadow listener;
                    // CalcRouteCallbacks handles them with the adapter itself as the source.
                    @Override
                    public void onRouteCalculateCode(int i) {
                        CalcRouteCallbacks.notifyRouteFailure(this, i);
                    }

                    @Override
                    public void onCalculateRouteNaviError(NaviError naviError, int type, int id) {
                        CalcRouteCallbacks.notifyRouteError(this, naviError, type, id);
                    }

                    @Override
                    public void onCalculateRoutePaths(List list, int type, int id) {
                        CalcRouteCallbacks.notifyRouteListUpdate(this, list, type, id);
                    }
                };
            }
            Navigator.getInstance().addCalculateRouteListener((ICalculateRouteListener) listener.realCalculateRouteListener);
        } catch (Throwable throwable) {
            // A registration failure marks the whole SDK as errored, not just this listener.
            MtNaviManager.getInstance().setSDKError(true);
            Log.e("", "addCalculateRouteListener: fail", throwable);
            reportError(throwable, "addCalculateRouteListener");
        }
    }


    @Override
    public void codeLog(Class<?> tag, String key, String message) {
        // Monitoring failures are reported rather than thrown, so logging never breaks the caller.
        try {
            Statistic.newEntity().monitor(tag, key, message);
        } catch (Throwable e) {
            reportError(e, "codeLog");
        }
    }

    @Override
    public void initNavi(Context context, InfoProvider infoProvider, final IActionResultListener callback) {
        try {
            // Cleared first, so a later call that does not fail clears an earlier failure.
            initFail = false;
            // When the SDK is already initialized, init is skipped and the callback gets onSuccess
            // at once.
            if (!Navigator.getInstance().isInitialized()) {
                Navigator.getInstance().getGlobalSettings().setIsAllowUseLocWhenNotNavigating(false);
                Navigator.getInstance().init(context, infoProvider, new IActionResultListener() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // Version info is refreshed only after the caller's callback has run.
                        NaviExtraInfo.refreshVersionInfo();
                    }

                    @Override
                    public void onFailure(String error) {
                        // Marks the failure so that later open-navigation calls show a message
                        // instead of launching.
                        initFail = true;
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                        MtNaviDynDataHolder.handleFail(TAG, -9, "loadSoFail");
                    }
                });
            } else {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        } catch (Throwable throwable) {
            // On a thrown error the callback gets onFailure with the message, the SDK is marked
            // errored and initFail is set. A missing native library (UnsatisfiedLinkError) also
            // goes through the same handleFail call as the onFailure branch.
            LoganProxy.w("Shadow-MtNavi-NaviDynImpl initNavi() called with ERROR:" + throwable.getMessage(), 3);
            throwable.printStackTrace();
            if (callback != null) {
                callback.onFailure(throwable.getMessage());
            }
            MtNaviManager.getInstance().setSDKError(true);
            reportError(throwable, "initNavi");
            initFail = true;
            if (throwable instanceof UnsatisfiedLinkError) {
                MtNaviDynDataHolder.handleFail(TAG, -9, "loadSoFail");
                AppProxy.codeLogE(getClass(), "init navi", "catch UnsatisfiedLinkError and set need clear");
            }
        }
    }

    @Override
    public boolean isNaviSdkReady() {
        try {
            // A failed query counts as not ready and also marks the SDK as errored.
            boolean isReady = Navigator.getInstance().isInitialized();
            return isReady;
        } catch (Throwable throwable) {
            MtNaviManager.getInstance().setSDKError(true);
            reportError(throwable, "isNaviSdkReady");
            return false;
        }
    }

    @Override
    public boolean isNavigating() {
        try {
            return Navigator.getInstance().getCommonData().isNavigating();
        } catch (Throwable e) {
            reportError(e, "isNavigating");
            return false;
        }
    }

    @Override
    public boolean isRouteIdsMatch(List<String> routeIds) {
        boolean res = false;
        try {
            res = Navigator.getInstance().isRouteIdsMatch(routeIds);
        } catch (Throwable e) {
            // On failure the ids are treated as matching (true), not as a mismatch.
            res = true;
            LoganProxy.w("Shadow-MtNavi-NaviDynImplisRouteIdsMatch() return true with: routeIds = [" + routeIds + "]" + e.getMessage(), 3);

            reportError(e, "isRouteIdsMatch");
        }
        return res;
    }

    @Override
    public void openNavi(Activity activity, ApiClass.StartNaviParams naviParams, @Nullable IActionResultListener callback) {
        try {
            // Shows a short snackbar and returns without touching the callback, so neither
            // onSuccess nor onFailure fires in this case.
            if (initFail) {
                SnackbarProxy.builder(activity, "导航加载失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // The intent starts with no target; modifyUniMapNavi and modifyStarParamsIntentTag are
            // the only calls that fill it in before the launch.
            Intent intent = new Intent();
            try{
                OneMapProxy.modifyUniMapNavi(intent);
            }catch (Throwable throwable) {
                LoganProxy.w("Shadow-MtNavi-NaviDynImplopenNavi() called with: activity = [" + activity + "], params = [" + naviParams + "], listener = [" + callback + "]", 3);

                reportError(throwable, "openNavi-modifyUniMapNavi");
            }

            OneMapProxy.modifyStarParamsIntentTag(naviParams, intent);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Limits intent resolution to components of the caller's own package.
            intent.setPackage(activity.getPackageName());
            activity.startActivity(intent);
            // onSuccess means only that startActivity returned, not that navigation began.
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Throwable throwable) {
            // The callback gets onFailure and the error is reported, then the same throwable is
            // rethrown; this compiles without a throws clause because the try block throws no
            // checked exceptions.
            if (callback != null) {
                callback.onFailure(throwable.getMessage());
            }
            reportError(throwable, "openNavi");
            throw throwable;
        }
    }

    @Override
    public void openNaviForResult(Activity activity, ApiClass.StartNaviParams naviParams, @Nullable IActionResultListener callback, int requestCode) {
        try {
            if (initFail) {
                SnackbarProxy.builder(activity, "导航加载失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // When PresetHornManager.isMapUnity() is true, the launch goes through OneMapProxy and
            // requestCode is not passed on.
            if (PresetHornManager.isMapUnity()) {
                OneMapProxy.startUnityNavigation(activity, naviParams);
            } else {
                Intent intent = new Intent();
                // Otherwise NaviActivity in the caller's package is started by explicit class
                // name.
                intent.setClassName(activity.getPackageName(), "com.meituan.sankuai.navisdk.place.NaviActivity");
                OneMapProxy.modifyStarParamsIntentTag(naviParams, intent);
                activity.startActivityForResult(intent, requestCode);
            }

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Throwable throwable) {
            if (callback != null) {
                callback.onFailure(throwable.getMessage());
            }
            reportError(throwable, "openNaviForResult");
            throw throwable;
        }
    }

    @Override
    public void openNaviForResult(Fragment fragment, ApiClass.StartNaviParams naviParams, @Nullable IActionResultListener callback, int requestCode) {
        try {
            // The activity supplies the message context, the package name and the unity launch. In
            // the other branch the result is requested through the fragment, so it arrives in the
            // fragment's onActivityResult.
            final Activity activity = fragment.getActivity();
            if (initFail) {
                SnackbarProxy.builder(activity, "导航加载失败", Toast.LENGTH_SHORT).show();
                return;
            }

            if (PresetHornManager.isMapUnity()) {
                OneMapProxy.startUnityNavigation(activity, naviParams);
            } else {
                Intent intent = new Intent();
                intent.setClassName(activity.getPackageName(), "com.meituan.sankuai.navisdk.place.NaviActivity");
                OneMapProxy.modifyStarParamsIntentTag(naviParams, intent);
                fragment.startActivityForResult(intent, requestCode);
            }

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Throwable throwable) {
            if (callback != null) {
                callback.onFailure(throwable.getMessage());
            }
            reportError(throwable, "openNaviForResult");
            throw throwable;
        }
    }

    @Override
    public void openNaviFromLight(Activity activity, ApiClass.StartNaviParams naviParams, @Nullable IActionResultListener callback, int requestCode) {
        try {
            if (initFail) {
                SnackbarProxy.builder(activity, "导航加载失败", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent();
            intent.setClassName(activity.getPackageName(), "com.meituan.sankuai.navisdk.place.NaviActivity");
            // Unlike the other launch methods, the parameters go as a single Gson JSON string
            // under START_NAVI_PARAMS, and there is no unity branch.
            String json = new Gson().toJson(naviParams);
            LogUtils.e(TAG, "naviParamsJson:" + json);

            LoganProxy.w("Shadow-MtNavi-NaviDynImpl startNavi() called with: naviParamsJson = [" + json + "]", 3);

            intent.putExtra("START_NAVI_PARAMS", json);
            activity.startActivityForResult(intent, requestCode);

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Throwable throwable) {
            if (callback != null) {
                callback.onFailure(throwable.getMessage());
            }
            reportError(throwable, "openNaviFromLight");
            throw throwable;
        }
    }

    @Override
    public void removeCalculateRouteListener(ShadowNaviCalculateRouteListener listener) {
        if (null == listener) {
            return;
        }
        try {
            // Unregisters the cached adapter that addCalculateRouteListener created for this
            // shadow listener.
            Navigator.getInstance().removeCalculateRouteListener((ICalculateRouteListener) listener.realCalculateRouteListener);
        } catch (Throwable e) {
            LogUtils.d("TAG", "removeCalculateRouteListener() fail", e);
            reportError(e, "removeCalculateRouteListener");
        }
    }

    @Override
    public void selectRouteId(String routeId) {
        try {
            Navigator.getInstance().selectRouteId(routeId);
        } catch (Throwable e) {
            reportError(e, "selectRouteId");
        }
    }

    @Override
    public void setBikeInfo(int bikeInfo) {
        try {
            // Only the bike type is set, on a fresh BikeInfo for each call.
            BikeInfo info = new BikeInfo();
            info.setBikeType(bikeInfo);
            Navigator.getInstance().setBikeInfo(info);
        } catch (Throwable throwable) {
            LogUtils.e("", "setBikeInfo() called with: bikeInfo = [" + bikeInfo + "]", throwable);
            reportError(throwable, "setBikeInfo");
        }
    }

    @Override
    public int setRouteData(ApiClass.NaviRouteData naviRouteData) {
        try {
            // Converts the shadow route data to the SDK type and returns setRouteData2's result;
            // if anything throws, the method returns -2 instead.
            NaviRouteData naviRouteData1 = new NaviRouteData(naviRouteData);
            return Navigator.getInstance().setRouteData2(naviRouteData1);
        } catch (Throwable throwable) {
            LogUtils.e("", "setRouteData() called with: routeData = [" + naviRouteData + "]", throwable);
            reportError(throwable, "setRouteData");
        }
        return -2;
    }

    @Override
    public void startLocate() {
        try {
            // Unregisters the previous listener first, so repeated startLocate calls leave only
            // one registration.
            if (null != locateListener) {
                LocateManager.getInstance().unregisterListener(locateListener);
            }
            // Empty listener that only keeps location updates running
            locateListener = new ILocateListener() {
                @Override
                public void onLocated(LocationInfoData locationInfoData) {

                }
            };
            LocateManager.getInstance().registerListener(locateListener, 2, 1);
        } catch (Throwable e) {
            reportError(e, "startLocate");
        }
    }

    @Override
    public void stopLocate() {
        try {
            LocateManager.getInstance().unregisterListener(locateListener);
            // Cleared so the next startLocate has nothing to unregister.
            locateListener = null;
        } catch (Throwable e) {
            reportError(e, "stopLocate");
        }
    }

    @Override
    public void stopNavigation() {
        try {
            Navigator.getInstance().stopNavigation();
        } catch (Throwable e) {
            reportError(e, "stopNavigation");
        }
    }

    @Override
    public void tryCatchReport(String traceInfo) {
        try {
            NaviCallbackRaptor.reportTryCatchError(traceInfo);
        } catch (Throwable e) {
            reportError(e, "tryCatchReport");
        }
    }

    /**
     * Returns a fixed build string in the format noted below; nothing is read from the SDK.
     */
    @Override
    public String getNaviPluginVersion() {
        // # format: "BuildTime: %s, GitCommit: %s, NaviVersion: %s"
        return "BuildTime: 2025-10-24 10:41, GitCommit: 98f570b, NaviVersion: 5.7.200.1.4";
    }

    /**
     * Fixed value that does not depend on SDK state.
     */
    @Override
    public int getNaviServerVersion() {
        return 35;
    }
}
