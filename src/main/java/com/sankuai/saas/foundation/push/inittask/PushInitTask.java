/*
 * Starts the long-connection push SDK as an app startup task. In the main process the work is
 * posted with a device-dependent delay; in other processes it runs at once. Initialization only
 * proceeds when a push password is configured. The service itself is started on a Jarvis worker
 * once a UUID exists, either right away or after a sticky UuidInitMsg arrives through EventBus.
 * The main process also registers MsgReceiver, which destroy later unregisters under the same
 * process check.
 */
package com.sankuai.saas.foundation.push.inittask;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.Push;
import com.dianping.pushlogan.PushLoganWrapper;
import com.meituan.android.aurora.AuroraUITask;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;
import com.sankuai.saas.foundation.push.Constants;
import com.sankuai.saas.foundation.push.component.MsgReceiver;
import com.sankuai.saas.foundation.push.internal.DPPushEnvironmentImpl;
import com.sankuai.saas.foundation.push.manager.ThirdPushInitManager;
import com.sankuai.saas.foundation.push.util.InitUtil;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Push 初始化任务
 */
public class PushInitTask extends AuroraUITask {

    public PushInitTask(String s) {
        super(s);
    }

    @Override
    public void execute(Application application) {
        if (Utils.isMainProcess()) {
            initPushDelay();
        } else {
            initPush();
        }

    }


    @MainThread
    private void initPush() {
        // With an empty password nothing is initialized: beta builds fail fast with an exception,
        // and other builds skip push silently.
        if (!TextUtils.isEmpty(Constants.DP_PUSH_PASSWORD)) {
            Push.setEnabled(true);
            //第三方推送的初始化
            ThirdPushInitManager.initThirdPush();
            Push.setLogWrapper(new PushLoganWrapper());
            Push.init(SaContext.getContext(), new DPPushEnvironmentImpl(), Constants.DP_PUSH_PASSWORD);
            if (SaContext.isBeta()) {
                Log.logLevel = 2;
            }
            // Without a UUID the service is not started here; the task waits for UuidInitMsg
            // instead. Because the subscription is sticky, a message posted earlier is delivered
            // as soon as the task registers. The isRegistered check matters because EventBus
            // throws when the same subscriber registers twice.
            String uuid = SaContext.getUuidAndReportIfEmpty();
            if (!TextUtils.isEmpty(uuid)) {
                startPushServiceAsync();
            } else {
                //异步等待uuid
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
            }
            //注册启动消息
            if (Utils.isMainProcess()) {
                MsgReceiver.getInstance().register();
            }
        } else {
            if (SaContext.isBeta()) {
                throw new IllegalStateException("plz must config dp push password");
            }
        }
    }

    private void initPushDelay() {
        long delay = InitUtil.getDelayTimeByDeviceLevel();
        // The no-argument Handler uses the calling thread's Looper, so initPush later runs on the
        // same thread that called execute.
        new Handler().postDelayed(this::initPush, delay);
    }

    @Subscribe(sticky = true)
    public void onReceiveUuidInitMsg(UuidInitMsg uuidInitMsg) {
        // Unregistering first means only one UUID message triggers a start. The sticky event is
        // not removed here, so a later registration would receive it again.
        EventBus.getDefault().unregister(this);
        startPushServiceAsync();
    }

    private void startPushServiceAsync() {
        Jarvis.obtainExecutor().execute(this::startPushService);
    }

    @WorkerThread
    private void startPushService() {
        // Closing the connection in the background defaults to true on Android O and later. The
        // Horn key push_close_bg overrides that default.
        boolean defaultValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        boolean pushCloseBg = BundlePlatform.getService(HornService.class).getBoolean("push_close_bg", defaultValue);
        Push.setCloseInBackground(pushCloseBg);
        boolean useBetaPush = false;
        // Only beta builds consult DebugService, and this method only ever switches the beta push
        // environment on, never off.
        if (SaContext.isBeta()) {
            useBetaPush = BundlePlatform.getService(DebugService.class).useBetaPush();
            if (useBetaPush) {
                Push.setUseBeta(SaContext.getContext(), true);
            }
        }
        SaLogger.debug("push", "start push service, uuid -> " + SaContext.getUuidAndReportIfEmpty());
        // 启动长连接服务
        Push.startService(SaContext.getContext());
    }

    public void destroy() {
        if (Utils.isMainProcess()) {
            MsgReceiver.getInstance().unregister();
        }
    }
}
