/*
 * Decides whether and how a preload runs for a given opportunity code. preload first checks the
 * config switches, then the local package state. It either starts a preload, calls the listener at
 * once, or reports that the package is missing. The wrapper methods supply ready-made listeners:
 * one registers a download-complete receiver when the package is missing. The other queues a
 * default user-agent lookup for when the main thread is idle, once stage 2 is reported. Listener
 * registration goes through the shared MTWebViewPreloadInstance.
 */
package com.meituan.mtwebkit.internal.preload;

import android.content.IntentFilter;
import android.os.MessageQueue;

import com.meituan.mtwebkit.MTWebSettings;
import com.meituan.mtwebkit.MTWebViewFactory;
import com.meituan.mtwebkit.internal.AndroidReflectHelper;
import com.meituan.mtwebkit.internal.LogUtil;
import com.meituan.mtwebkit.internal.MTWebViewConfigManager;
import com.meituan.mtwebkit.internal.MTWebViewExecutors;
import com.meituan.mtwebkit.internal.MTWebViewManager;
import com.meituan.mtwebkit.internal.env.MTWebViewEnvManager;

/**
 * Description:
 * MTWebView预加载管理类 <br/>
 */
public class MTWebViewPreloadManager {
    private static final String TAG = "MTWebViewPreloadManager";

    /**
     * 预加载方法
     *
     */
    public static void preload(int opportunity, IMTWebViewPreloadListener listener) {
        // Both config checks run before any package check, so a listener gets no callback at all
        // when preload is switched off or forbidden for this opportunity.
        if (!MTWebViewConfigManager.isPreloadEnabled() || MTWebViewConfigManager.isPreloadForbidden(opportunity)) {
            LogUtil.log(TAG, "opportunity: " + opportunity + " , 预加载开关关闭或者改时机不允许预加载,跳过预加载执行");
            return;
        }
        if (MTWebViewManager.isLocalPackageAvailable()) {
            // A null listener always starts the preload. A non-null one starts it only if it could
            // still be registered, that is, preload was not yet marked done.
            if (listener == null || addPreloadListener(listener)) {
                LogUtil.log(TAG, "本地包情况允许预加载, 开始预加载");
                MTWebViewFactory.preload(opportunity);
            } else {
                // IMTWebViewPreloadListener不为空,但是预加载已经完成,因此直接处理IMTWebViewPreloadListener中的处理方法
                LogUtil.log(TAG, "IMTWebViewPreloadListener不为空且预加载已经完成,直接处理listener");
                // Preload is already marked done, so the listener is called on this thread with
                // the current stage instead of waiting to be notified.
                listener.onPreloadComplete(MTWebViewManager.getPreloadStage());
            }
        } else if (listener != null) {
            // IMTWebViewPreloadListener不为空,但是本地包不存在,因此直接处理IMTWebViewPreloadListener中的处理方法
            LogUtil.log(TAG, "IMTWebViewPreloadListener不为空且本地包不存在,直接处理listener");
            // With no local package, no preload is attempted, and a null listener means nothing
            // happens.
            listener.onLocalPackageAbsent();
        }
    }

    public static void warmUpMsc() {
        // warmup
        LogUtil.log(TAG, "MSC预热第一段");
        MTWebViewFactory.getProvider();
    }

    public static void preloadIfEnabled(int opportunity) {
        // Only opportunity 4 with the user-agent switch on gets the user-agent listener. Every
        // other case preloads without a listener.
        if (opportunity == 4 && MTWebViewConfigManager.isUserAgentPreloadEnabled()) {
            preloadWithUserAgent(opportunity);
        } else {
            preload(opportunity, null);
        }
    }

    /**
     * 根据时机预加载 && 注册下载完成监听器
     *
     */
    public static void preloadWithDownloadReceiver(int opportunity) {
        // Overrides only the absent-package callback, so when preload starts or is already done
        // this listener does nothing more.
        preload(opportunity, new IMTWebViewPreloadListener() {
            @Override
            public void onLocalPackageAbsent() {
                LogUtil.log(TAG,"本地包情况不允许预加载, 注册检查更新下载完成广播");
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.meituan.mtwebkit.downloadCompleteReceiver");
                // Registers a new receiver on each absent-package callback. Each receiver removes
                // itself after its first broadcast.
                AndroidReflectHelper.getCurrentApplication().registerReceiver(new MTWebViewDownloadCompleteReceiver(), filter);
            }
        });
    }

    /**
     * 根据时机预加载 && 初始化userAgent
     *
     */
    public static void preloadWithUserAgent(int opportunity){
        preload(opportunity, new IMTWebViewPreloadListener() {
            @Override
            public void onPreloadComplete(int stage) {
                // Any stage other than 2 is ignored, and so is the absent-package case.
                if (stage == 2){
                        MTWebViewExecutors.getInstance().addIdleHandler2(new MessageQueue.IdleHandler() {
                            @Override
                            public boolean queueIdle() {
                                MTWebSettings.getDefaultUserAgent(MTWebViewEnvManager.getAppContext());
                                // Returning false removes the idle handler after it runs once, so
                                // the user agent is fetched a single time per callback.
                                return false;
                            }
                        });
                }
            }
        });
    }

    /**
     * 添加预加载监听器
     *
     */
    public static boolean addPreloadListener(IMTWebViewPreloadListener listener) {
            return MTWebViewPreloadInstance.getInstance().addListener(listener);
    }
}
