/*
 * Process-wide EventBus subscriber that keeps the chat service's login state in step with the
 * account. Login success calls login(), logout calls logoff(), and a tenant or store change calls
 * login(true). Events arrive only after register has run, and register skips subscribing a second
 * time.
 */
package com.sankuai.saas.store.biz.daxiang.actions;

import com.sankuai.saas.biz.account.trantor.message.TenantStoreChangeMsg;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.foundation.account.message.LoginSuccessMsg;
import com.sankuai.saas.foundation.account.message.LogoutMessage;
import com.sankuai.saas.foundation.common.message.IMsgReceiver;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class LoginMsgReceiver implements IMsgReceiver {
    private final EventBus eventBus = EventBus.getDefault();

    @Override
    public final void register() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    private LoginMsgReceiver() {
    }

    /**
     * The holder class creates the single instance on the first call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    public static LoginMsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Subscribe
    public void onReceiveLoginSuccessMsg(LoginSuccessMsg loginSuccessMsg) {
        // 登录回调login
        BundlePlatform.getService(DaXiangService.class).login();
    }

    @Subscribe
    public void onReceiveLogoutSuccessMsg(LogoutMessage logoutMessage) {
        BundlePlatform.getService(DaXiangService.class).logoff();
    }

    @Subscribe
    public void onReceiveTenantStoreChangeMsg(TenantStoreChangeMsg msg) {
        BundlePlatform.getService(DaXiangService.class).login(true);
    }

    @Override
    public final void unregister() {
        eventBus.unregister(this);
    }

    private static class InnerHolder {
        final private static LoginMsgReceiver INSTANCE = new LoginMsgReceiver();
    }

}
