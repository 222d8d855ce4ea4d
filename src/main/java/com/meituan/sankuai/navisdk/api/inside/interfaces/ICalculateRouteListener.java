package com.meituan.sankuai.navisdk.api.inside.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;

import java.util.List;

/**
 * 业务方注册一个路线计算的监听
 */
public interface ICalculateRouteListener {

    /**
     * 当路线开始计算时被调用
     *
     * @param requestId 请求ID
     * @param algClass  算路算法层级
     */
    void onCalculateRouteStart(int requestId, int algClass);

    /**
     * 算路成功
     *
     * @param result 算路结果
     */
    void onCalculateRouteSuccess(@NonNull CalcRouteResult result);

    /**
     * 算路失败
     *
     * @param result 算路结果
     */
    void onCalculateRouteError(@NonNull CalcRouteResult result);

    /**
     * The three deprecated callbacks below forward to CalcRouteCallbacks unless a listener
     * overrides them. New code should use onCalculateRouteSuccess and onCalculateRouteError instead.
     */
    @Deprecated
    default void onRouteCalculateCode(int i) {
        CalcRouteCallbacks.notifyRouteFailure(this, i);
    }

    @Deprecated
    default void onCalculateRouteNaviError(NaviError naviError, int startRequestId, int startIndex) {
        CalcRouteCallbacks.notifyRouteError(this, naviError, startRequestId, startIndex);
    }

    /**
     * 进行路线计算结果的返回
     *
     * @param naviPaths 路线结果
     */
    @Deprecated
    default void onCalculateRoutePaths(@Nullable List<NaviPath> naviPaths, int startRequestId, int startIndex) {
        CalcRouteCallbacks.notifyRouteListUpdate(this, naviPaths, startRequestId, startIndex);
    }

}
