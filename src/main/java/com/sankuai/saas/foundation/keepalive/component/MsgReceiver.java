/*
 * Singleton EventBus subscriber that links app-wide messages to the resident foreground service.
 * When the application init message arrives it schedules the service start after a delay from
 * ResidentUtils. On the kill-app message it stops the service only when the remote flag
 * app_kill_stop_resident is true. No message is delivered until register has run, and
 * KeepAliveInitTask calls register only in the main process.
 */
package com.sankuai.saas.foundation.keepalive.component;

import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.appevent.message.KillAppMsg;
import com.sankuai.saas.foundation.common.message.ApplicationInitMsg;
import com.sankuai.saas.foundation.common.message.IMsgReceiver;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.keepalive.manager.ResidentManager;
import com.sankuai.saas.foundation.keepalive.message.KeepAliveIdleMsg;
import com.sankuai.saas.foundation.keepalive.utils.ResidentUtils;
import com.sankuai.saas.foundation.push.message.SharkPushStatusMsg;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MsgReceiver implements IMsgReceiver {
    private MsgReceiver() {
    }

    private final EventBus eventBus = EventBus.getDefault();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees a single instance across threads.
     */
    private static class InnerHolder {
        private static final MsgReceiver INSTANCE = new MsgReceiver();
    }

    public static MsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Subscribe
    public void onReceiveIdleMsg(KeepAliveIdleMsg msg) {
    }

    @Subscribe
    public void onReceiveSharkPushStatusMsg(SharkPushStatusMsg msg) {
    }

    /**
     * 启动常驻服务
     */
    @Subscribe
    public void onReceiveAppInitMsg(ApplicationInitMsg msg) {
        // The start runs on scheduler 2 after delay milliseconds, not on the thread that posted
        // the init message.
        long delay = ResidentUtils.getStartDelay();
        HandlerSchedulers.getInstance().postDelayed(2, ResidentManager::startService, delay);
    }

    @Subscribe
    public void onReceiveKillAppMsg(KillAppMsg msg) {
        boolean shouldStopResident = BundlePlatform.getService(HornService.class).getBoolean("app_kill_stop_resident", false);
        if (shouldStopResident) {
            ResidentManager.stopService();
        }
    }

    @Override
    public final void register() {
        // Without this check, a second register call would ask EventBus to register the same
        // subscriber again, which it rejects.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }
}
