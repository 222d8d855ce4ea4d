/*
 * Runs the main start-up sequence once the agreement gate in CommonApplication passes. It
 * initialises Aurora and the bundle platform, starts the platform with the app id and token, and
 * publishes the outcome through CommonApplication.bundleReady. Launch timing steps are marked on
 * the new_launch_meter task before and after the bundle start. The running process list is then
 * reported through CodeLogService. Steps that need a started platform are wrapped so that their
 * failures are logged or dropped rather than thrown, letting the splash screen show its restart
 * dialog.
 */
package com.sankuai.saas.store.commonapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.meituan.android.aurora.Aurora;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.common.message.ApplicationInitMsg;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.mrn.inittask.MRNInitTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.BundleLog;
import com.sankuai.saas.framework.utils.CommonUtils;
import com.sankuai.saas.store.commonapp.framework.BundleFrameworkErrorCallbackImpl;
import com.sankuai.saas.store.commonapp.util.HornUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Actions;

public class InitManager {

    private static InitManager instance;

    private InitManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static InitManager getInstance() {
        if (instance == null) {
            instance = new InitManager();
        }
        return instance;
    }

    public void init(CommonApplication application) {
        // Aurora is initialised before the bundle platform, from SaContext's debug flag and its
        // metricAppToken parameter. CommonApplication.c() runs SaContext.init before calling init.
        initAurora();

        // 初始化 bundle 框架
        BundlePlatform.init(application.getBundleConfig());
        //绑定 bundle 框架的错误回调
        BundleLog.errorCallback = BundleFrameworkErrorCallbackImpl.getInstance();

        MetricsSpeedMeterTask.c("new_launch_meter")
                // 打点基础初始化完成时机
                .f("application_base_init_finished");
        try {
            // The whole block from start to the bundleReady assignment is one try. An exception at
            // any step, including configureAurora, MRN init or the Horn lookup in
            // sendApplicationInitMsg, skips the remaining steps and leaves bundleReady false.
            BundlePlatform.start(application.getBundleAppId(), application.getBundleAppToken());

            configureAurora();

            // When the force flag is set, MRN is not initialised here; SplashActivity calls
            // MRNInitTask.initMRN itself before routing.
            if (!HornUtils.isForceMrnHomepageNew()) {
                MRNInitTask.initMRN();
            }

            sendApplicationInitMsg();
            CommonApplication.bundleReady = true;
        } catch (final Exception e) {
            CommonApplication.bundleReady = false;

            SaLogger.errorWithThrowable("Application", "bundle framework init fail", e);
            CodeLogger.logException("Bundle platform 初始化失败", null, e);
        }
        MetricsSpeedMeterTask.c("new_launch_meter")
                // 打点 bundle 初始化结束时机
                .f("application_bundle_init_finished");
        // bundle 初始化完成之后上报进程信息。
        reportProcessList(application);

        // The lookup throws when bundle start failed; startup still reaches the restart dialog.
        try {
            final CodeLogService codeLogService = BundlePlatform.getService(CodeLogService.class);
            codeLogService.recordLaunch("app_created");
            codeLogService.customMeterCreate("new_launch_meter");
            codeLogService.customMeterStep("new_launch_meter", "application_created_finish");
        } catch (final Exception e) {
            SaLogger.errorWithThrowable("Application", "record launch fail", e);
        }
    }

    private void reportProcessList(Application application) {
        // Process names are collected before the log service lookup. An exception from the system
        // service leaves the array empty or partly filled, and it is still reported.
        final JSONArray processArr = new JSONArray();
        try {
            final ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            if (!CollectionUtils.isEmpty(tasks)) {
                for (ActivityManager.RunningAppProcessInfo task : tasks) {
                    processArr.add(task.processName);
                }
            }
        } catch (Exception e) {
            //异常忽略
        }

        // With no scheduler given, the chain runs synchronously on the calling thread. It looks up
        // the service, filters out a null result, and sends the bundle_init_finish launch point
        // and the process report. Any error, such as the lookup throwing after a failed start,
        // reaches the empty error action and is dropped.
        Observable.fromCallable(() -> getCodeLogService())
                .filter(Utils::isNotNull)
                .doOnNext(service -> recordBundleInit(service))
                .doOnNext(service -> reportInitFinished(processArr, service))
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Declared to throw so the lookup can sit inside fromCallable, which turns a thrown exception
     * into an error signal.
     */
    private static CodeLogService getCodeLogService() throws Exception {
        return BundlePlatform.getService(CodeLogService.class);
    }

    private static void recordBundleInit(CodeLogService service) {
        service.recordLaunch("bundle_init_finish");
    }

    /**
     * The title carries the current process name and processList carries the names gathered
     * earlier. Together they show which process finished onCreate and which others were running at
     * the time.
     */
    private static void reportInitFinished(JSONArray processArr, CodeLogService service) {
        service.obtainMessage()
                .setScene("app")
                .setModule("LifeCycle")
                .setEvent("CommonApplication-onCreate")
                .setTitle("【生命周期】CommonApplication初始化完成 - " + CommonUtils.getProcessName())
                .putValue("processList", processArr)
                .setType(0).setLevel(1).report();
    }

    private void sendApplicationInitMsg() {
        // Posting is on unless the remote value is false, which suppresses ApplicationInitMsg.
        if (BundlePlatform.getService(HornService.class)
                .getBoolean("app_send_applicationInit", true)) {
            EventBus.getDefault().post(new ApplicationInitMsg());
        }
    }


    /**
     * 初始化Aurora
     */
    private void initAurora() {
        Aurora.b()
                .a(SaContext.isDebugMode())
                .a(SaContext.getParam("metricAppToken"))
                .d();
    }

    /**
     * 配置Aurora
     */
    private void configureAurora() {
        Aurora.b().b(-1);
    }

}
