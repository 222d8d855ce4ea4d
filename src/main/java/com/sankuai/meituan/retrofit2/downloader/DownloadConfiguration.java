/*
 * Holds the settings DownloadManager.init reads: context, raw call factory, default network rule,
 * log listener and report listener, exposed only through getters. Only Builder fills it, and build
 * applies the defaults. These are GLOBAL_OFF as the network type, a listener that prints to
 * standard output with a [MtDownloader] prefix, and a call factory looked up from the singleton
 * under defaultokhttp when none was set.
 */
package com.sankuai.meituan.retrofit2.downloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.retrofit2.LogUtils;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.Objects;

/**
 * 下载管理配置
 * 请使用 {@link Builder} 来创建配置对象。
 * 使用 {@link DownloadManager#init(DownloadConfiguration)} 方法来初始化 (单例)。
 *
 * @see DownloadManager
 * @see IDownloadManager
 */
public class DownloadConfiguration {

    private static final LogUtils.LogListener DEFAULT_LOG_LISTENER = new LogUtils.LogListener() {
        @Override
        public void onLog(String str) {
            System.out.println("[MtDownloader]" + str);
        }
    };

    /**
     * 上下文环境
     */
    private Context context;

    /**
     * Retrofit CallFactory
     */
    private RawCall.Factory callFactory;

    /**
     * 网络限制
     */
    private NetworkType networkType;

    /**
     * 日志监听器
     */
    private LogUtils.LogListener logListener;

    /**
     * 下载信息上报监听器
     */
    private ReportListener reportListener;

    public Context getContext() {
        return context;
    }

    public RawCall.Factory getCallFactory() {
        return callFactory;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public LogUtils.LogListener getLogListener() {
        return logListener;
    }

    public ReportListener getReportListener() {
        return reportListener;
    }

    public static class Builder {
        private Context context;

        private RawCall.Factory callFactory;

        private NetworkType networkType = NetworkType.GLOBAL_OFF;

        private LogUtils.LogListener logListener = DEFAULT_LOG_LISTENER;

        private ReportListener reportListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public DownloadConfiguration build() {
            DownloadConfiguration configuration = new DownloadConfiguration();
            configuration.context = context;
            configuration.networkType = networkType;
            if (callFactory == null) {
                // The fallback lookup happens at build time; requireNonNull then throws
                // NullPointerException with the message callFactory==null if neither the builder
                // nor the singleton supplied a factory.
                callFactory = RetrofitCallFactorySingleton.getCallFactory("defaultokhttp");
            }
            configuration.callFactory = Objects.requireNonNull(callFactory, "callFactory==null");
            configuration.logListener = logListener;
            configuration.reportListener = reportListener;
            return configuration;
        }

        /**
         * A null argument is ignored rather than clearing an earlier factory, so build can still
         * fall back to the singleton.
         */
        public Builder setCallFactory(RawCall.Factory callFactory) {
            if (callFactory != null) {
                this.callFactory = callFactory;
            }
            return this;
        }

        /**
         * A null argument keeps the previous value, which is GLOBAL_OFF by default.
         */
        public Builder setNetworkType(NetworkType networkType) {
            if (networkType != null) {
                this.networkType = networkType;
            }
            return this;
        }

        /**
         * Unlike the other setters, this stores null, which turns logging off because the
         * downloader's log methods check for null before calling the listener.
         */
        public Builder setLogListener(LogUtils.LogListener logListener) {
            this.logListener = logListener;
            return this;
        }

        /**
         * May stay null; reporting is then skipped.
         */
        public Builder setReportListener(ReportListener reportListener) {
            this.reportListener = reportListener;
            return this;
        }
    }

}
