/*
 * Keeps the PDA scan service's device settings in step with app visibility. One instance
 * subscribes to the default EventBus. It restores settings when a GroundSwitchMsg reports
 * background, and on foreground it re-initialises them only if a restore has succeeded since the
 * last successful init. hasRestorePDASetting is the only state carried between events, and
 * register must run before any switch message can reach this instance.
 */
package com.sankuai.saas.foundation.pdascancode.component;

import com.sankuai.saas.foundation.appevent.message.GroundSwitchMsg;
import com.sankuai.saas.foundation.scancode.PDAScanCodeService;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 监听 GroundSwitchMsg 消息，按模式恢复或重新初始化扫码设置
 */
public class MsgReceiver {
    /**
     * Set by any successful restore and cleared only by a successful init, so a failed init leaves
     * it true and the next foreground retries.
     */
    private boolean hasRestorePDASetting = false;
    private final EventBus eventBus = EventBus.getDefault();

    /**
     * 初始化扫码设置，成功后将恢复标志置为false
     */
    private void initPDASetting() {
        if (BundlePlatform.getService(PDAScanCodeService.class).initSetting()) {
            hasRestorePDASetting = false;
        }
    }

    private MsgReceiver() {
    }

    public static MsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    private static class InnerHolder {
        private static final MsgReceiver INSTANCE = new MsgReceiver();
    }

    public final void register() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Subscribe
    public void onReceiveGroundSwitchMsg(GroundSwitchMsg msg) {
        switch (msg.groundMode) {
            case GroundSwitchMsg.BACKGROUND:
                restorePDASetting();
                break;
            case GroundSwitchMsg.FOREGROUND:
                if (hasRestorePDASetting) {
                    initPDASetting();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 恢复扫码设置，恢复成功时记录标志
     */
    private void restorePDASetting() {
        // The OR keeps the flag true once set, so a later failed restore cannot clear it before
        // the foreground init runs.
        hasRestorePDASetting = BundlePlatform.getService(PDAScanCodeService.class).restoreSetting() || hasRestorePDASetting;
    }

    public final void unregister() {
        eventBus.unregister(this);
    }
}
