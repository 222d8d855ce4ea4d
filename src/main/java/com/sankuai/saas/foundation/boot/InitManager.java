/*
 * Runs application startup in a fixed order: it configures Aurora, initializes BundlePlatform with
 * the application's bundle config, starts every BundleActivator found by ServiceLoader from
 * highest priority down, starts Aurora's tasks, and posts ApplicationInitMsg on the default
 * EventBus. Whether the three steps inside the try all completed is stored in
 * CommonApplication.sInit, which SplashActivity.precheck reads to decide whether to show its
 * failure dialog. Afterwards, launch metrics and the running process list are reported through
 * CodeLogService, and each reporting step swallows its own errors so that init never throws from
 * them.
 */
package com.sankuai.saas.foundation.boot;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.meituan.android.aurora.Aurora;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.boot.framework.BundleFrameworkErrorCallbackImpl;
import com.sankuai.saas.foundation.common.message.ApplicationInitMsg;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.saas.framework.utils.BundleLog;
import com.sankuai.saas.framework.utils.CommonUtils;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Actions;

/**
 * 初始化管理类
 */
public class InitManager {


    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static InitManager mInstance;

    public static InitManager getInstance() {
        if (mInstance == null) {
            mInstance = new InitManager();
        }
        return mInstance;
    }

    private InitManager() {

    }

    /**
     * Collects the names of this app's running processes; if the lookup throws, the list stays
     * empty or partly filled and the report is still sent.
     */
    private void reportBundleInit(Application app) {
        JSONArray processList = new JSONArray();
        try {
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
            if (!CollectionUtils.isEmpty(runningAppProcessInfos)) {
                for (ActivityManager.RunningAppProcessInfo infoItem : runningAppProcessInfos) {
                    processList.add(infoItem.processName);
                }
            }
        } catch (Exception e) {
        }

        // The service lookup runs inside the Observable and both subscribe handlers are empty, so
        // a missing or failing CodeLogService ends the chain silently.
        Observable.fromCallable(() -> BundlePlatform.getService(CodeLogService.class))
            .filter(Utils::isNotNull)
            .doOnNext(CodeLogService -> CodeLogService.recordLaunch("bundle_init_finish"))
            .doOnNext(CodeLogService -> CodeLogService.obtainMessage()
                .setScene("app")
                .setModule("LifeCycle")
                .setEvent("CommonApplication-onCreate")
                .setTitle("【生命周期】CommonApplication初始化完成 - " + CommonUtils.getCurrentProcessName())
                .putValue("processList", processList)
                .setType(0)
                .setLevel(1)
                .report())
            .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * 初始化Aurora
     */
    private void setupAurora() {
        // Debug mode follows the beta flag, and the token comes from the "metricAppToken"
        // parameter.
        Aurora.getInstance()
            .setDebug(SaContext.isBeta())
            .setAppToken(SaContext.getParam("metricAppToken"));
    }

    /**
     * 初始化BundlePlatform
     */
    private void startBundlePlatform() {
        List<BundleActivator> activatorList = ServiceLoader.loadServices(BundleActivator.class, "");
        // Sorts in descending priority: for priorities 10 and 3, the comparator returns 3 - 10 =
        // -7, so the activator with 10 starts first.
        Collections.sort(activatorList, (o1, o2) -> (o2.priority() - o1.priority()));
        for (BundleActivator activator : activatorList) {
            if (activator != null) {
                activator.startBundle(null);
            }
        }
    }

    /**
     * 发送CommonApplication初始化完成事件
     */
    private void sendApplicationInitMsg() {
        ApplicationInitMsg applicationInitMsg = new ApplicationInitMsg();
        EventBus.getDefault().post(applicationInitMsg);
    }

    /**
     * Aurora and BundlePlatform are set up before the try. If any step inside it throws, the later
     * steps are skipped. For example, when an activator throws, Aurora tasks never start and
     * ApplicationInitMsg is never posted.
     */
    public void init(CommonApplication commonApplication) {
        //1、初始化Aurora中的参数
        setupAurora();
        //2、初始化bundle中的参数
        BundlePlatform.init(commonApplication.getBundleConfig());
        BundleLog.errorReportCallback = BundleFrameworkErrorCallbackImpl.getInstance();
        MetricsSpeedMeterTask.obtain("new_launch_meter").recordStep("application_base_init_finished");
        try {
            //3、初始化BundlePlatform
            startBundlePlatform();
            //4、启动Aurora初始化任务
            startCreateInitTask();
            //5、发送CommonApplication初始化完成事件
            sendApplicationInitMsg();

            // Set only after all three steps return normally.
            CommonApplication.sInit = true;
        } catch (Exception e) {
            CommonApplication.sInit = false;
            SaLogger.debugWithThrowable("Application", "bundle framework init fail", e);
            CodeLogger.reportNormal("Bundle platform 初始化失败", null, e);
        }
        // Runs on both success and failure, so the launch meter always gets this step.
        MetricsSpeedMeterTask.obtain("new_launch_meter").recordStep("application_bundle_init_finished");
        reportBundleInit(commonApplication);
        // The lookup throws when bundle start failed; startup still reaches the failure dialog.
        try {
            CodeLogService codeLogService = BundlePlatform.getService(CodeLogService.class);
            codeLogService.recordLaunch("app_created");
            codeLogService.customMeterCreate("new_launch_meter");
            codeLogService.customMeterStep("new_launch_meter", "application_created_finish");
        } catch (Exception e) {
            SaLogger.debugWithThrowable("Application", "record launch fail", e);
        }
    }

    private void startCreateInitTask() {
        // Runs only after every activator has started without throwing, because it sits after
        // startBundlePlatform inside init's try.
        Aurora.getInstance().startTasks(-1);
    }
}
