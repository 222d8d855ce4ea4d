package com.meituan.sankuai.navisdk.place.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import androidx.annotation.NonNull;
import com.meituan.sankuai.navisdk.place.ui.MTNaviSettingView;
import com.meituan.sankuai.navisdk.state.data.CarHeadSnapshot;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk_ui.strategy.model.StrategyInfo;

/**
 * The navigation settings panel.
 */
public interface INaviSettingProxy {

    Object handle(Object data);

    boolean handleMessage(@NonNull Message msg);

    void onDestGuidanceStart();

    void onShow();

    void onHide();

    void onStyleChange(boolean isLandscape, boolean isDarkMode);

    void onNaviInfoUpdate(NaviInfo info);

    void onNaviStatusChange(int status);

    void onLayoutChange();

    void onDestroy();

    void onCalculateRouteStart(String hint, int calcRouteScene);

    void onCalculateRouteEnd(int calcRouteScene);

    void onOpAndOvChange(NaviStatusSnapshot snapshot);

    void onClick(View v);

    boolean dispatchTouchEvent(MotionEvent ev);

    boolean onInterceptTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent event);

    void onAnimationUpdate(@NonNull ValueAnimator animation);

    void onAnimationEnd(Animator animation);

    void onItemClick(View view, StrategyInfo state, int position);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onClick(View v);

    void onGlobalLayout();

    boolean onDown(MotionEvent e);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onOrientationChange(CarHeadSnapshot snapshot);

    void onRouteRecommendChange(RouteRecommendSnapshot snapshot);

    void onClick(View v);

    Object handle(Object data);

    Object handle(Object data);

    Object handle(Object data);

    Object handle(Object data);

    void onEngineTypeChange(boolean isInit, NaviRouteMode preRouteMode, NaviRouteMode latestRouteMode);

    void run();

    void run();

    void onAnimationUpdate(@NonNull ValueAnimator animation);

    void onAnimationUpdate(@NonNull ValueAnimator animation);

    void onAnimationUpdate(@NonNull ValueAnimator animation);

    void onAnimationUpdate(@NonNull ValueAnimator animation);

    void confirmNaviSettingExit();

    void initNaviSettingView(MTNaviSettingView view, Context context);

    String toString();
}
