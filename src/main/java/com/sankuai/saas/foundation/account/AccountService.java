package com.sankuai.saas.foundation.account;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.framework.service.annotation.DefLong;

import java.util.Map;

import rx.Observable;

/**
 * 功能描述：登录服务
 */
public interface AccountService {
    /**
     * 用户未登录时，调用该方法，触发登录页跳转处理
     */
    void login();

    /**
     * 登出当前用户
     */
    Observable<Boolean> logout();


    /**
     * 用户是否登录
     */
    boolean isLogin();

    /**
     * 获取公共请求参数
     */
    Map<String, String> getCommonRequestParams();

    /**
     * 获取 userId
     */
    @IntRange(from = -1)
    @DefLong(-1)
    long getUserId();

    /**
     * 获取 TenantId
     */
    @Nullable
    String getTenantId();

    /**
     * 获取 userName
     */
    @Nullable
    String getUserName();

    /**
     * 获取 cityId
     */
    @Nullable
    String getCityId();

    /**
     * 获取 门店id
     */
    @Nullable
    String getStoreId();

    /**
     * 获取门店管理方式
     */
    @Nullable
    String getManageMode();

    /**
     * 获取 门店信息
     */
    @Nullable
    JSONObject getStoreInfo();

    /**
     * 是否全部门店
     */
    String isAllStore();

    /**
     * 获取epassport
     */
    @Nullable
    String getEPassportToken();


    /**
     * 获取当前 User 信息
     */
    @Nullable
    User getCurrentUser();

    /**
     * @return 门店信息字符串
     */
    String getStoreInfoStr();

    /**
     * 获取 token
     * @return token
     */
    @Nullable
    String getToken();
}
