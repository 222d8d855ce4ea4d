package com.meituan.android.mrn.config;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.mrn.component.mrnwebview.OnAppendAnalyzeParamsListener;
import com.meituan.android.mrn.component.pullrefresh.PullRefreshViewGroup;
import com.meituan.android.mrn.config.city.ICityControl;
import com.meituan.android.mrn.module.MRNRequestInterceptor;
import com.sankuai.meituan.android.knb.listener.OnAnalyzeParamsListener;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * 策略注入接口
 */
public interface IMRNStrategyProvider {
    /**
     * 加载中 style
     *
     * @return loading style
     */
    @StyleRes
    int getLoadingTheme();

    /**
     * 自定义的Loading View
     *
     * @return loading view
     */
    @NonNull
    IMRNLoadingViewProvider getLoadingViewProvider();

    /**
     * 加载中背景图
     * @return 加载中背景图
     */
    @DrawableRes
    int getLoadingImageRes();

    /**
     * 空页面时的背景图
     * @return 空页面时的背景图
     */
    @DrawableRes
    int getEmptyImageRes();

    /**
     * 获取bundle线上地址
     *
     * @param name bundleName
     * @return bundle url
     */
    String getBundleUrl(String name);

    /**
     * bundle  rawCallFactory
     * @param applicationContext applicationContext
     * @return 用于请求的 RawCall.Factory
     */
    RawCall.Factory createRawCallFactory(Context applicationContext);

    /**
     * 策略注入
     */
    ICityControl getCityControl(Context context);

    /**
     * AbstractMRNStrategyProvider returns null here, so the result can be null unless the host app
     * supplies a service.
     */
    MApiService getMApiService(Context context);

    /**
     * AbstractMRNStrategyProvider returns null here; a pull-refresh view exists only when a
     * subclass creates one for the given context.
     */
    PullRefreshViewGroup createPullRefreshView(Context context);

    /**
     * 业务方注入的打开webview时对传递给url的参数进行处理的逻辑
     */
    @Deprecated
    OnAnalyzeParamsListener getAnalyzeParamsListener();

    /**
     * 新的参数注入回调
     * @return OnAppendAnalyzeParamsListener
     */
    OnAppendAnalyzeParamsListener getAppendAnalyzeParamsListener();

    /**
     * 获取每个Bundle指定的拦截器
     * @param bundleName bundleName
     */
    MRNRequestInterceptor getRequestInterceptor(String bundleName);
}
