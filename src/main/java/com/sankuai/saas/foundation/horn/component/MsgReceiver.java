/*
 * Singleton EventBus subscriber that turns login, explicit refresh and UUID-ready events into a
 * Horn refresh followed by HornManager re-initialisation. register skips re-registration, so
 * calling it twice is harmless. Login and UUID events are gated by Constants flags; login and
 * refresh messages refresh with cache removal, the UUID event without.
 */
package com.sankuai.saas.foundation.horn.component;

import com.meituan.android.common.horn.HornHook;
import com.sankuai.saas.foundation.account.message.LoginSuccessMsg;
import com.sankuai.saas.foundation.common.message.IMsgReceiver;
import com.sankuai.saas.foundation.horn.Constants;
import com.sankuai.saas.foundation.horn.HornManager;
import com.sankuai.saas.foundation.horn.message.RefreshHornMsg;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MsgReceiver implements IMsgReceiver {
    private final EventBus eventBus = EventBus.getDefault();

    private MsgReceiver() {
    }

    public static MsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * Refreshes the hook first and only then re-runs HornManager.init; removeCache is passed
     * straight to HornHook.refresh.
     */
    private static void refreshHornConfig(boolean removeCache) {
        HornHook.refresh(removeCache, false);
        HornManager.getInstance().init();
    }

    @Override
    public final void register() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }

    @Subscribe
    public void onReceiveLoginSuccessMsg(LoginSuccessMsg msg) {
        if (Constants.SUBSCRIBE_LOGIN) {
            refreshHornConfig(true);
        }
    }

    @Subscribe
    public void onReceiveRefreshHornMsg(RefreshHornMsg msg) {
        refreshHornConfig(true);
    }

    /**
     * Sticky subscription, so a UuidInitMsg posted before register still reaches this receiver
     * when it registers.
     */
    @Subscribe(sticky = true)
    public void onReceiveUuidInitMsg(UuidInitMsg msg) {
        if (Constants.SUBSCRIBE_UUID) {
            refreshHornConfig(false);
        }
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
     * guarantees a single instance.
     */
    private static class InnerHolder {
        private static final MsgReceiver INSTANCE = new MsgReceiver();
    }
}
