package com.sankuai.saas.foundation.offline;

import android.app.Application;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.message.LoginSuccessMsg;
import com.sankuai.saas.foundation.account.message.LogoutMessage;
import com.sankuai.saas.foundation.offline.fetchflow.framework.FetchFlowManager;
import com.sankuai.saas.foundation.offline.framework.OfflineManager;
import com.sankuai.saas.foundation.offline.framework.util.OfflineLogger;
import com.sankuai.saas.foundation.offline.workmanager.Configuration;
import com.sankuai.saas.foundation.offline.workmanager.WorkManager;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 初始化任务
 */
public class OfflineInitTask extends AuroraAsyncTask {

    /**
     * Set only after FetchFlowManager.initialize returns, and read by the logout handler so stop
     * is called only on a manager that was initialized; volatile so a write made while running
     * execute or a login event is visible to the thread delivering logout. It is never reset to
     * false.
     */
    private volatile boolean fetchFlowInitialized;

    public OfflineInitTask(String taskName) {
        super(taskName);
    }

    /**
     * Does nothing while fetch flow is disabled in OfflineConfig; the flag is set before start, so
     * if start throws, logout still calls stop.
     */
    private void initFetchFlow() {
        if (!OfflineConfig.getInstance().isFetchFlowEnable()) {
            return;
        }
        FetchFlowManager.getInstance().initialize();
        fetchFlowInitialized = true;
        FetchFlowManager.getInstance().start();
    }

    /**
     * Skips entirely when post flow is disabled; otherwise waits five seconds on the IO scheduler,
     * then initializes WorkManager, with OfflineLogger and OfflineManager as its delegate, only if
     * the user is logged in, emitting true or false.
     */
    private void initWorkManager() {
        if (!OfflineConfig.getInstance().isPostFlowEnable()) {
            return;
        }

        Observable.timer(5, TimeUnit.SECONDS, PosSchedulers.getIoScheduler())
                .flatMap(new Func1<Long, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Long aLong) {
                        if (BundlePlatform.getService(AccountService.class).isLogin()) {
                            Configuration configuration = new Configuration.Builder()
                                    .setLogger(new OfflineLogger())
                                    .setWorkManagerDelegate(OfflineManager.getInstance())
                                    .build();
                            WorkManager.initialize(SaContext.getContext(), configuration);
                            return Observable.just(true);
                        }
                        return Observable.just(false);
                    }
                }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isInitSuccess) {
                // On success, OfflineManager is marked logged in and the database is cleaned
                // before work is scheduled, then its size and the success are reported.
                if (isInitSuccess) {
                    OfflineManager.getInstance().setLogin(true);
                    WorkManager.getInstance().cleanDatabase();
                    WorkManager.getInstance().schedule();
                    OfflineLogger.reportDataBaseSize(SaContext.getContext());
                    OfflineLogger.reportNormal("OfflineInitTask", "Init success");
                } else {
                    OfflineLogger.reportError("OfflineInitTask", "Init failed, login is not success");
                }
            }
        }, new Action1<Throwable>() {
            // Errors from the timer or initialization chain are reported here instead of reaching
            // RxJava's missing-onError handling.
            @Override
            public void call(Throwable throwable) {
                OfflineLogger.reportError("OfflineInitTask", "Init failed", throwable);
            }
        });
    }

    /**
     * Registers for events before initializing so login and logout messages sent later reach this
     * task; the guard avoids registering twice.
     */
    @Override
    public void execute(Application application) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initFetchFlow();
        initWorkManager();
    }

    /**
     * Reruns both initializations on each login, rechecking the config switches, so values
     * refreshed from Horn since startup take effect.
     */
    @Subscribe
    public void onReceiveLoginSuccessMsg(LoginSuccessMsg msg) {
        initFetchFlow();
        initWorkManager();
    }

    /**
     * Stops fetch flow only if it was initialized, but always marks OfflineManager logged out.
     */
    @Subscribe
    public void onReceiveLogoutSuccessMsg(LogoutMessage msg) {
        if (fetchFlowInitialized) {
            FetchFlowManager.getInstance().stop();
        }
        OfflineManager.getInstance().setLogin(false);
    }
}
