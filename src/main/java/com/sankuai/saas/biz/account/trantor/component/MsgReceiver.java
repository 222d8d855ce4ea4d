/*
 * Singleton EventBus subscriber that turns each LoginSuccessMsg into a true login result for the
 * subjects parked in Conditions. It receives messages only between register and unregister.
 */
package com.sankuai.saas.biz.account.trantor.component;

import com.sankuai.saas.foundation.account.message.LoginSuccessMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MsgReceiver {

    private final EventBus eventBus = EventBus.getDefault();
    private MsgReceiver() {

    }

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialisation makes that happen once.
     */
    private static class InnerHolder {
        private final static MsgReceiver instance = new MsgReceiver();
    }

    public static MsgReceiver getInstance() {
        return InnerHolder.instance;
    }

    public final void register() {
        // EventBus throws when the same subscriber registers twice, so this check makes repeated
        // register calls harmless.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public final void unregister() {
        eventBus.unregister(this);
    }

    /**
     * MAIN_ORDERED delivers on the main thread, as notifyLoginResult expects. Delivery is queued
     * until after the posting call returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onReceiveLoginSuccessMsg(LoginSuccessMsg msg) {
        Conditions.notifyLoginResult(true);
    }
}
