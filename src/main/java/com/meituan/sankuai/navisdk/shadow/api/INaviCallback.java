/*
 * Navigation entry points that the host side implements. They cover init with a Context and
 * InfoProvider, opening or stopping navigation, route data and route-calculation listeners, and
 * status and version queries. Each open method takes StartNaviParams and an IActionResultListener
 * that may be null.
 */
package com.meituan.sankuai.navisdk.shadow.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;

import java.util.List;

@Keep
public interface INaviCallback {

    void tryCatchReport(String msg);

    void startLocate();

    void stopLocate();

    /**
     * 开始导航，这里还是要调mtnavi的设置参数
     * @param activity        App 用来启动导航的 Activity。
     * @param startNaviParams 更新导航相关信息
     * @param listener        启动导航后的结果回调
     */
    void openNavi(
            final Activity activity,
            final ApiClass.StartNaviParams startNaviParams,
            @Nullable final IActionResultListener listener);

    /**
     * Activity form of opening navigation for a result; the Fragment overload below takes the same
     * parameters, with requestCode carried alongside.
     */
    void openNaviForResult(
            final Activity activity,
            final ApiClass.StartNaviParams startNaviParams,
            @Nullable final IActionResultListener listener,
            int requestCode);

    void openNaviForResult(
            final Fragment fragment,
            final ApiClass.StartNaviParams startNaviParams,
            @Nullable final IActionResultListener listener,
            int requestCode);

    //点亮端外拉起导航
    void openNaviFromLight(Activity activity, final ApiClass.StartNaviParams naviParams, @Nullable IActionResultListener actionResultListener, int requestCode);

    void stopNavigation();


    void codeLog(Class<?> cls, String msg, String tag);

    /**
     * Pairs with removeCalculateRouteListener; pass the same listener object there to take it off
     * again.
     */
    void addCalculateRouteListener(final ShadowNaviCalculateRouteListener shadowNaviCalculateRouteListener);

    void removeCalculateRouteListener(final ShadowNaviCalculateRouteListener shadowNaviCalculateRouteListener);

    /**
     * Status checks: whether the SDK is ready and whether a navigation run is in progress.
     */
    boolean isNaviSdkReady();

    boolean isNavigating();

    //return int (response.getInt("code") == 0) 0为成功
    int setRouteData(ApiClass.NaviRouteData c);

    // 判断正在繁忙的推荐（主要用于分享导航，前端传forntroutid给mtnavi，mtnavi聚合点调用立即返回）
    boolean isRouteIdsMatch(List<String> routeIds);

    //选择某条路线进行导航
    void selectRouteId(String routeId);

    //服务侧下发的导航版本号
    int getNaviServerVersion();

    //传回给外面服务端：resultjson.data 这里面的naviversion
    String getNaviPluginVersion();

    //bikeType参数：bike、ele_bike，0是bike，其他ele_bike。透传成1/0
    void setBikeInfo(int bikeType);

    //init接口在moduleInit中侦测到调用
    void initNavi(Context context, InfoProvider infoProvider,
                  IActionResultListener actionResultListener);

}
