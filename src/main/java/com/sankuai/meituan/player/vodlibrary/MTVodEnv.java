/*
 * Keeps process-wide player state in a lazily created singleton: the application Context and
 * whether the app is in the background. Changes to the background flag are also passed to the
 * report handler from MTVodReportHandlerFactory, so reporting sees foreground and background
 * switches.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.meituan.player.report.api.IMTVodReportEventHandler;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerFactory;

/**
 * 视频信息上报感知应用进入后台事件
 */
public class MTVodEnv {
    private static final String TAG = "mtvod-env";
    private Context context;
    private boolean inBackground;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MTVodEnv instance;

    public static MTVodEnv getInstance(){
        if (instance == null) {
            synchronized (MTVodEnv.class) {
                if (instance == null) {
                    instance = new MTVodEnv();
                }
            }
        }
        return instance;
    }

    public void setInBackground(boolean inBackground){
        this.inBackground = inBackground;
        // The flag is stored before this lookup, so isInBackground shows the new state even when
        // no handler is registered and no notification is sent.
        IMTVodReportEventHandler handler = MTVodReportHandlerFactory.getHandler();
        if (handler != null) {
            if (inBackground) {
                handler.onAppBackground();
            } else {
                handler.onAppForeground();
            }
        }
    }

    private MTVodEnv() {
    }

    public Context getContext() {
        return context;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void setContext(@NonNull Context context) {
        // Only the application Context is kept, so a passed Activity is not retained; getContext
        // returns null until this is called.
        this.context = context.getApplicationContext();
    }
}
