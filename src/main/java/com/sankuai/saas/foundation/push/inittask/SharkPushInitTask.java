/*
 * Starts the Shark push client after a device-dependent delay posted on the calling thread's
 * Handler. Pike is initialized with the app version and a UUID supplier. Beta builds can pick the
 * beta Shark endpoint and a Pike environment from a stored debug stage. After start, the task
 * registers a status listener and subscribes to the sticky UuidInitMsg, whose UUID is then set as
 * the union ID.
 */
package com.sankuai.saas.foundation.push.inittask;

import android.app.Application;
import android.os.Handler;

import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sharkpush.SharkPush;
import com.meituan.android.aurora.AuroraUITask;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;
import com.sankuai.saas.foundation.push.internal.SharkPushStatusListener;
import com.sankuai.saas.foundation.push.util.InitUtil;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SharkPushInitTask extends AuroraUITask {

    public SharkPushInitTask(String s) {
        super(s);
    }

    @Override
    public void execute(Application application) {
        initSharkPushDelay();
    }

    private void initSharkPush() {
        boolean useBeta = false;
        if (SaContext.isBeta()) {
            useBeta = BundlePlatform.getService(DebugService.class).useBetaShark();
        }
        // The UUID is passed as a method reference rather than a value, so each lookup calls
        // SaContext again instead of reusing a value captured now.
        PikeGlobal.init(SaContext.getContext(), SaContext.getVersionCode(), SaContext::getUuidAndReportIfEmpty);
        if (SaContext.isBeta()) {
            // The stored debug_current_stage overrides the build's stage. For example, a stored 1
            // turns on the test environment, 2 turns on preview, and 3 turns the test flag off;
            // any other value leaves Pike's settings untouched.
            int currentStage = BundlePlatform.getService(WeaklyConfigService.class).
                    getInt("debug_current_stage", SaContext.getStage());
            switch (currentStage) {
                case 1:
                    PikeGlobal.setTestEnv(true);
                    break;
                case 2:
                    PikeGlobal.setPreviewEnv(true);
                    break;
                case 3:
                    PikeGlobal.setTestEnv(false);
                default:
                    break;
            }
        }
        SharkPush.setUseBeta(useBeta);
        SharkPush.addStatusListener(SharkPushStatusListener.getInstance());
        SharkPush.start();
        //异步等待uuid
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initSharkPushDelay() {
        long delay = InitUtil.getDelayTimeByDeviceLevel();
        new Handler().postDelayed(this::initSharkPush, delay);
    }

    @Subscribe(sticky = true)
    public void onReceiveUuidInitMsg(UuidInitMsg uuidInitMsg) {
        EventBus.getDefault().unregister(this);
        // The client starts without a union ID and only receives it here. If the UUID message was
        // posted before registration, the sticky subscription delivers it immediately.
        SharkPush.setUnionId(uuidInitMsg.uuid);
    }
}
