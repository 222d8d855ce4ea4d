package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import com.meituan.sankuai.navisdk.place.ui.NaviTrafficBarView;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

/**
 * The traffic bar shown during navigation.
 */
public interface INaviTrafficBarProxy {

    void refreshRouteForRoadConditionUpdate();

    void onArrive();

    void onVisibilityChanged(boolean isDayStyle, boolean isLoadingStyle);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void onDestroy();

    void onResume();

    void onLoadingMessageChanged(String message, int state);

    void onNaviStart();

    void onNaviStop();

    void onReroute();

    void onLoadingTypeChanged(int loadingType);

    void onLoadingStateChanged(int loadingState);

    Object handle(Object message);

    Object handle(Object data);

    void onEngineTypeChanged(boolean isReRoute, NaviRouteMode oldType, NaviRouteMode newType);

    Object handle(Object msg);

    Object handle(Object msg);

    void onOpAndOvChanged(NaviStatusSnapshot data);

    void initNaviTrafficBarView(NaviTrafficBarView trafficBarView, Context context);
}
