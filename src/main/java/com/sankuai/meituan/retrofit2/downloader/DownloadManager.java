/*
 * Process-wide entry point holding a single IDownloadManager. init builds a DownloadManagerImpl
 * from the configuration once, and getInstance returns it, or throws NullPointerException if init
 * has not run yet. Both methods use the class lock, so a getInstance that races init sees either
 * nothing or the finished instance.
 */
package com.sankuai.meituan.retrofit2.downloader;

import android.content.Context;

/**
 * 下载管理器
 * <p>
 * 使用 {@link DownloadConfiguration.Builder} 来创建相关参数的设置.
 *
 * @see IDownloadManager
 * @see DownloadConfiguration
 * @see DownloadListener
 */
public final class DownloadManager {
    private static IDownloadManager instance;
    private static volatile boolean configurable = true;

    /**
     * 初始化 并 完成下载环境的配置.
     * <p>
     * 注意: 只需要调用一次.
     *
     * @param configuration 配置项
     * @see DownloadConfiguration
     */
    public static synchronized void init(DownloadConfiguration configuration) {
        // Calls after the first successful init return silently and keep the first configuration;
        // a null configuration throws before the flag flips, so a later init can still succeed.
        if (!configurable) {
            return;
        }
        if (configuration == null) {
            throw new NullPointerException("configuration == null");
        }
        Context context = configuration.getContext();
        instance = new DownloadManagerImpl(context,
                new RetrofitDownloaderImpl(configuration.getCallFactory()),
                configuration.getNetworkType(),
                configuration.getLogListener(),
                configuration.getReportListener());
        configurable = false;
    }

    /**
     * 获取下载任务管理实例
     *
     * @return 下载任务实例
     */
    public static IDownloadManager getInstance() {
        synchronized (DownloadManager.class) {
            if (instance == null) {
                throw new NullPointerException("宿主需要调用config()执行装配任务！");
            }
            return instance;
        }
    }

    public static boolean isConfigurable() {
        return configurable;
    }

}
