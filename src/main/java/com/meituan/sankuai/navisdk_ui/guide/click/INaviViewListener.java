/*
 * Callback contract for navigation view events, grouped in its comments under UIPresenter,
 * GuidePresenter and NaviMapView. It covers overview and operate status, close and back actions,
 * guidance and crossing images, zoom, broadcast mode, skins and map styles, markers, touches, view
 * readiness and feedback. NaviViewListenerImpl implements it as a fan-out that relays each call to
 * the registered implementations.
 */
package com.meituan.sankuai.navisdk_ui.guide.click;

import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviCross;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk_ui.guide.click.model.NaviOperateStatus;
import com.meituan.sankuai.navisdk_ui.guide.click.model.NaviOverViewStatus;
import com.meituan.sankuai.navisdk_ui.skin.MapStyle;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

/**
 * @description: 导航View监听器
 **/
public interface INaviViewListener {
    // UIPresenter 相关
    // 路线详情展示状态更改
    void onOverViewStatusChanged(NaviOverViewStatus naviOverViewStatus);
    // 关闭导航点击
    void onNaviCloseClicked();
    // 路况条切换
    void onTrafficVisibilityChanged(boolean visible);
    // 自动比例尺开关切换
    void onAutoZoomChanged(boolean autoZoom);
    // 返回键按下
    void onBackPressed();
    // 操作状态变化
    void onOperateStatusChanged(NaviOperateStatus naviOperateStatus);
    // GuidePresenter 相关
    // 道路引导文字更新
    void onGuideTypeChanged(int guideType);
    // 路口引导大图绘制完成
    void onCrossGuideShown(NaviCross cross, NaviVectorCrossGuideInfo info);
    // 路口引导大图文字信息步骤更新
    void onUpdateCrossImageProgressInfo(int gStep, NaviVectorCrossGuideInfo vectorCrossGuideInfo);
    // 路口引导大图绘制完成
    void onCrossViewShown(View boxView, NaviVectorCrossGuideInfo vectorCrossGuideInfo);
    // 缩放等级变化
    void onScaleLevelChanged(int zoomIn);
    // 导航结束，关闭导航界面
    void onNaviStopped();
    // 长距离手动重算
    void onRouteRecalculate();

    // NaviMapView相关
    // 播报模式切换
    void onBroadcastModeChanged(int broadcastMode);
    // 日夜皮肤切换（MapStyle序号）
    void onSkinChanged(int skin);
    // 自定义View挂载到地图完成
    void onCustomViewAttached(View customView);
    // Marker点击事件
    void onMarkerClicked(@NonNull Marker marker, int resourceType);
    // 地图触摸事件
    void onMapTouched();
    // 地图样式变化
    void onMapStyleChanged(@NonNull MapStyle mapStyle);
    // View初始化完成
    void onNaviViewReady();

    /**
     * Sits outside the commented groups; NaviViewListenerImpl forwards it to each listener like
     * the others.
     */
    void onFeedbackClicked();
}
