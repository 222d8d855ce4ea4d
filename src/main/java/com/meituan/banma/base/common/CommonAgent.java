/*
 * Single entry point that wires the library to its host app. initWithHostContext stores the
 * Application and the debug flag and fills AppInfo from the host. initialize then hands each
 * callback in a Config to the static holder that uses it: logging, model interceptor, event
 * logging, utility exception listener and both countdown models. initialize relies on that earlier
 * call, because getDeviceId needs the stored Application and the loggable flag comes from the
 * stored debug mode.
 */
package com.meituan.banma.base.common;

import android.app.Application;

import com.meituan.banma.base.common.analytics.EventLogger;
import com.meituan.banma.base.common.analytics.IEventLogger;
import com.meituan.banma.base.common.debug.TestComponent;
import com.meituan.banma.base.common.log.ILog;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.model.BaseModel;
import com.meituan.banma.base.common.model.IBaseModelInterceptor;
import com.meituan.banma.base.common.timer.CountDownMinuteModel;
import com.meituan.banma.base.common.timer.CountDownSecModel;
import com.meituan.banma.base.common.timer.IRiderStatus;
import com.meituan.banma.base.common.utils.exception.IUtilExceptionListener;
import com.meituan.banma.base.common.utils.exception.UtilExceptionHandler;

/**
 * 对外统一入口
 */
public class CommonAgent {
    /**
     * Null until initWithHostContext runs.
     */
    private static Application application;
    private static boolean debugMode;

    public static void initialize(Config config) {
        // Warms the device id cache; this passes getApplication() to NetUtil, so
        // initWithHostContext must have run first.
        AppInfo.getDeviceId();
        LogUtils.setLogger(config.logHandler);
        // Uses the debug mode given to initWithHostContext; the Config's own debugModel flag is
        // not read here.
        LogUtils.setLoggable(debugMode);

        BaseModel.setInterceptor(config.baseModelInterceptor);

        EventLogger.setEventLogger(config.eventLogger);

        UtilExceptionHandler.setListener(config.exceptionListener);

        // The same rider status source drives both the minute and the second countdown models.
        CountDownMinuteModel.getInstance().setRiderStatus(config.riderStatus);
        CountDownSecModel.getInstance().setRiderStatus(config.riderStatus);

        if (isDebugMode()) {
            // Config.toString dereferences hostContext, so this debug log needs setHostContext to
            // have been called.
            LogUtils.logDebug(TestComponent.TAG, config.toString());
        }
    }

    public static void initWithHostContext(IHostContext hostContext, boolean debugMode) {
        // AppInfo.init runs first; the three host values are set afterwards and init does not
        // touch them.
        AppInfo.init(hostContext.getApplication());
        AppInfo.appName = hostContext.getAppName();
        AppInfo.channelId = hostContext.getChannelId();
        AppInfo.appType = hostContext.getAppType();
        CommonAgent.debugMode = debugMode;
        CommonAgent.application = hostContext.getApplication();
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Fluent builder: every setter stores one value and returns this, so calls chain. Unset values
     * stay null and initialize passes them on as null.
     */
    public static class Config {

        private IHostContext hostContext;

        private boolean debugModel;

        private IBaseModelInterceptor baseModelInterceptor;

        private ILog logHandler;

        private IEventLogger eventLogger;

        private IUtilExceptionListener exceptionListener;

        private IRiderStatus riderStatus;


        public Config setDebugModel(boolean debugModel) {
            this.debugModel = debugModel;
            return this;
        }

        public Config setBaseModelInterceptor(IBaseModelInterceptor baseModelInterceptor) {
            this.baseModelInterceptor = baseModelInterceptor;
            return this;
        }

        public Config setEventLogger(IEventLogger eventLogger) {
            this.eventLogger = eventLogger;
            return this;
        }

        public Config setExceptionListener(IUtilExceptionListener listener) {
            this.exceptionListener = listener;
            return this;
        }

        public Config setHostContext(IHostContext hostContext) {
            this.hostContext = hostContext;
            return this;
        }

        public Config setLogHandler(ILog logHandler) {
            this.logHandler = logHandler;
            return this;
        }

        public Config setRiderStatus(IRiderStatus riderStatus) {
            this.riderStatus = riderStatus;
            return this;
        }

        @Override
        public String toString() {
            return "Config{" +
                    "appName=" + hostContext.getAppName() +
                    ", application=" + hostContext.getApplication() +
                    ", appType=" + hostContext.getAppType() +
                    ", channelId=" + hostContext.getChannelId() +
                    ", debugModel=" + debugModel +
                    ", baseModelInterceptor=" + baseModelInterceptor +
                    ", logHandler=" + logHandler +
                    ", eventLogger=" + eventLogger +
                    ", riderStatus=" + riderStatus +
                    '}';
        }
    }
}
