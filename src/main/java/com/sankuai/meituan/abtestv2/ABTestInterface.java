/*
 * Declares the A/B test client API: key and strategy lookups, lookups by link id, a manual server
 * fetch, data listeners, the network call factory and a debug panel.
 */
package com.sankuai.meituan.abtestv2;

import android.app.Activity;

import com.sankuai.meituan.abtestv2.mode.ABTestDevBean;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.List;
import java.util.Map;

/**
 * setCallFactory returns the same instance so calls can chain, and requests are built from
 * whichever factory is set when they are made.
 */
public interface ABTestInterface {

    /**
     * 判断是否已经初始化
     */
    public boolean isInitialized();

    /**
     * 根据testkey获取绑定的strategykey，如果没有匹配则返回空
     */
    public String getStrategyKey(String testKey);

    /**
     * 根据linkid获取所有绑定的策略
     * @return 返回testkey和strategy键值对
     */
    public Map<String, String> getLinkedStrategies(String linkId);

    /**
     * 根据testKey获取一个策略
     */
    public ABTestStrategy getStrategy(String testKey);

    /**
     * 手动获取线上的梦享策略
     */
    public void fetchStrategies(String pinkCode, String appName, String uuid);

    /**
     * 增加一个监听
     */
    public void addListener(ABTestListener listener);

    /**
     * 移除一个监听
     */
    public void removeListener(ABTestListener listener);

    /**
     * 设置网络请求的Call.Factory
     */
    public ABTestInterface setCallFactory(RawCall.Factory callFactory);

    /**
     * 显示调试界面
     */
    public void showDevPanel(Activity activity, List<ABTestDevBean> extraInfo);
}
