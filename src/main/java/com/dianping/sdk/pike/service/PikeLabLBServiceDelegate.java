/*
 * Wraps the global Pike load-balancing service and gates its use on a static initialized flag that
 * init() sets. The singleton builds the LB service once, with a fetcher whose URL is the lab URL
 * or the regular lbUrl depending on PikeCoreConfig.isLabLBEnabled(), and a callback that records
 * whether the last refresh succeeded. Until init() runs, address queries return an empty list and
 * both refresh methods do nothing. isAvailable() combines initialization with that recorded
 * result.
 */
package com.dianping.sdk.pike.service;

import com.dianping.nvlbservice.GlobalLBService;
import com.dianping.nvlbservice.IHttpDnsFetcher;
import com.dianping.nvlbservice.ILBService;
import com.dianping.nvlbservice.IPModel;
import com.dianping.nvlbservice.TunnelType;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.PikeLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Lab版本的PikeLBService代理类
 * 
 * 作用：
 * - 封装GlobalLBService
 * - 管理Lab版本的IP地址刷新
 * - 提供独立的LB服务可用性检查
 */
public class PikeLabLBServiceDelegate {
    private static final String TAG = "PikeLabLBServiceDelegate";
    /**
     * Passed to refresh, in milliseconds, when a configuration change triggers a refresh, in place
     * of the configured interval that the periodic task passes.
     */
    private static final long REQUEST_DELAY_MS = 500L; // 配置更新后的请求延迟

    /**
     * Set only by the LB result callback: true only when lab LB is enabled and the latest refresh
     * succeeded.
     */
    private static volatile boolean enabled;

    private static boolean initialized;

    private final ILBService lbService;
    
    // 定时任务
    private final Runnable periodicRefreshTask = new Runnable() {
        @Override
        public void run() {
            PikeLogger.d(TAG, "正常，请求接入点数据: ");
            // The configured interval is in seconds and is multiplied by 1000L to give
            // milliseconds, so 300 seconds becomes 300000.
            lbService.refresh(PikeCoreConfig.lbRefreshIntervalSeconds * 1000L);
        }
    };
    
    // 配置更新刷新任务
    private final Runnable configRefreshTask = new Runnable() {
        @Override
        public void run() {
            PikeLogger.d(TAG, "配置更新，请求接入点数据: ");
            lbService.refresh(REQUEST_DELAY_MS);
        }
    };
    
    private volatile static PikeLabLBServiceDelegate instance;

    public static PikeLabLBServiceDelegate getInstance() {
        if (instance == null) {
            synchronized (PikeLabLBServiceDelegate.class) {
                if (instance == null) {
                    instance = new PikeLabLBServiceDelegate();
                }
            }
        }
        return instance;
    }

    private PikeLabLBServiceDelegate() {
        // 初始化LB服务
        lbService = GlobalLBService.getService(TunnelType.PIKE,
                new IHttpDnsFetcher() {
                    @Override
                    public boolean isEnabled() {
                        return true;
                    }

                    @Override
                    public int getInterval() {
                        // Same seconds-to-milliseconds conversion as the periodic task, but done
                        // in int arithmetic.
                        return PikeCoreConfig.lbRefreshIntervalSeconds * 1000;
                    }

                    @Override
                    public String getUrl() {
                        return PikeCoreConfig.isLabLBEnabled() ? PikeCoreConfig.getLabLBUrl() : PikeCoreConfig.lbUrl;
                    }
                });

        // 设置回调来改变可用性
        lbService.setCallback(new ILBService.Callback() {
            @Override
            public void onResult(boolean success) {
                // A successful refresh while lab LB is switched off still leaves the delegate
                // unavailable.
                enabled = PikeCoreConfig.isLabLBEnabled() && success;
                PikeLogger.d(TAG, "请求接入点结果: success - " + success);
            }
        });
    }

    public static void init() {
        PikeLogger.d(TAG, "初始化: ");
        initialized = true;
    }

    /**
     * 获取IP地址列表
     */
    public List<IPModel> getIPModels() {
        List<IPModel> IPModels = new ArrayList<>();

        // Before init(), callers get an empty, mutable list rather than null.
        if (!initialized) {
            return IPModels;
        }

        // 获取IPv4地址
        IPModels.addAll(lbService.getIPModels(TunnelType.PIKE));

        // 获取IPv6地址
        if (PikeCoreConfig.ipv6Enabled) {
            // IPv6 addresses are appended after the IPv4 ones, so IPv4 entries come first in the
            // result.
            IPModels.addAll(lbService.getIPModels(TunnelType.PIKE_IPV6));
        }
        
        return IPModels;
    }

    public void startPeriodicRefresh() {
        if (!initialized) {
            return;
        }
        // 启动定时刷新
        ExecutorTask.getInstance().remove(periodicRefreshTask);
        ExecutorTask.getInstance().execute(periodicRefreshTask);
    }

    /**
     * 配置更新时立即刷新
     */
    public void refreshOnConfigChange() {
        if (!initialized) {
            return;
        }

        // 取消定时任务并立即执行
        ExecutorTask.getInstance().remove(periodicRefreshTask);
        ExecutorTask.getInstance().remove(configRefreshTask);
        ExecutorTask.getInstance().execute(configRefreshTask);
    }


    /**
     * 获取当前可用性状态
     */
    public static boolean isAvailable() {
        return initialized && enabled;
    }

    /**
     * 检查是否已初始化
     */
    public static boolean isInitialized() {
        return initialized;
    }


}
