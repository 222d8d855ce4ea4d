/*
 * Keeps the registry of sync task classes and decides when syncs are requested. Through EventBus
 * it turns app start, login and a switch to net mode 1 into DataSyncService.syncImmediately calls
 * with flags 1, 8 and 16. A main-thread timer requests flag 4, and it is re-armed after each
 * finished round, but only while logged in. Logout removes the pending timer.
 * registerDataSyncOpeClass fills the same map object that DataSyncServiceImpl reads, so classes
 * must be registered before syncs start.
 */
package com.sankuai.saas.foundation.sync;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.message.LoginSuccessMsg;
import com.sankuai.saas.foundation.account.message.LogoutMessage;
import com.sankuai.saas.foundation.common.message.AbnormalRecoveryMsg;
import com.sankuai.saas.foundation.common.message.StartAppMsg;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.network.message.NetModeSwitchMsg;
import com.sankuai.saas.foundation.sync.message.DataSyncMessage;
import com.sankuai.saas.foundation.sync.task.DataSync;
import com.sankuai.saas.foundation.sync.task.IDataSyncTask;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Keep
public final class DataSyncManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each task class to its DataSync annotation's name and flag bitmask.
     */
    private final Map<Class<? extends IDataSyncTask>, Pair<String, Integer>> dataSyncOpeClzMap = new HashMap<>();

    private final Runnable intervalRunnable = new Runnable() {

        @Override
        public void run() {
            // Clearing any other queued copies first lets only one timer-driven sync fire, even if
            // the runnable was posted more than once.
            handler.removeCallbacks(this);
            BundlePlatform.getService(DataSyncService.class).syncImmediately(4);
        }
    };

    private DataSyncManager() {

    }

    static DataSyncManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    private void removeDelayRunnable() {
        handler.removeCallbacks(intervalRunnable);
    }

    /**
     * With repeat false, an already queued runnable stays, so a second one can queue beside it;
     * intervalRunnable removes the extras when it runs.
     */
    private void postDelayRunnable(boolean repeat) {
        if (repeat) {
            removeDelayRunnable();
        }

        if (BundlePlatform.getService(AccountService.class).isLogin()) {
            // The interval is read as minutes with a default of 1: a value of 5 gives 5 * 60 *
            // 1000 = 300000 ms.
            int second = BundlePlatform.getService(HornService.class).getInt("network_sync_time_interval", 1);
            handler.postDelayed(intervalRunnable, second * 60 * 1000);
        }
    }

    void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    void deinit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLoginSuccess(LoginSuccessMsg loginSuccessMsg) {
        //立即发起同步
        BundlePlatform.getService(DataSyncService.class).syncImmediately(8);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLogout(LogoutMessage logoutMessage) {
        //取消数据同步动作
        removeDelayRunnable();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAbnormalRecovery(AbnormalRecoveryMsg msg) {
        //重新启动定时同步器，延迟重试
        postDelayRunnable(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveStartApp(StartAppMsg msg) {
        //当接收到启动消息，认为是冷启动
        //确保判断到执行数据同步
        BundlePlatform.getService(DataSyncService.class).syncImmediately(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNetModeChange(NetModeSwitchMsg switchMsg) {
        // 当切换到网络模式 1 的时候，发起数据同步
        if (switchMsg.curNetMode == 1) {
            BundlePlatform.getService(DataSyncService.class).syncImmediately(16);
        }
    }

    /**
     * No thread mode is given, so this runs on the posting thread, which in DataSyncServiceImpl is
     * the sync scheduler; postDelayed still runs the timer on the main looper.
     */
    @Subscribe
    public void onReceiveDataSyncResult(DataSyncMessage message) {
        // complete counts succeeded plus failed tasks, so equality means every task in that flag
        // group has ended, and a group of zero tasks also matches. Only flag 4, the timer's own
        // round, removes a pending runnable before posting again.
        if (message.getComplete() == message.getTotal()) {
            //1.当前定时任务已经完成
            //2.在进行下次任务的调度，需要确定只有登录流程，才进行调度
            postDelayRunnable(message.getEventFlag() == 4);
        }
    }

    void registerDataSyncOpeClass(@NonNull Class<? extends IDataSyncTask> clz) {
        DataSync annotation = clz.getAnnotation(DataSync.class);

        if (annotation == null) {
            throw new IllegalStateException("the class must be annotated by DataSync");
        }
        if (TextUtils.isEmpty(annotation.name())) {
            throw new IllegalStateException("plz set name for DataSync annotation");
        }
        // Names must be unique across all registered classes; registering the same class again
        // under a new name replaces its entry, because the class is the key.
        for (Pair<String, Integer> item : dataSyncOpeClzMap.values()) {
            if (TextUtils.equals(item.first, annotation.name())) {
                throw new IllegalStateException("u have register the same name data sync task, name = " + annotation.name());
            }
        }
        dataSyncOpeClzMap.put(clz, new Pair<>(annotation.name(), annotation.flag()));
    }

    @NonNull
    final Map<Class<? extends IDataSyncTask>, Pair<String, Integer>> getDataSyncOpeClzMap() {
        return dataSyncOpeClzMap;
    }

    private static class InnerHolder {
        private static final DataSyncManager INSTANCE = new DataSyncManager();
    }
}
