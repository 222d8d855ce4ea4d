/*
 * A singleton EventBus subscriber that reacts to foreground/background switches and to UUID
 * initialisation. register() must be called before any handler can fire. Because UuidInitMsg is
 * received as sticky, a UUID posted before registration is still delivered. A ground switch
 * toggles NVGlobal background mode. When SaContext.isBeta() is true, a UUID message also triggers
 * app-mock registration on NetworkService.
 */
package com.sankuai.saas.foundation.network.component;

import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.appevent.message.GroundSwitchMsg;
import com.sankuai.saas.foundation.common.message.IMsgReceiver;
import com.sankuai.saas.foundation.network.NetworkService;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;

/**
 * @description: EventBus 消息接收者
 */
public class MsgReceiver implements IMsgReceiver {

    private final EventBus eventBus = EventBus.getDefault();

    private MsgReceiver() {
    }

    public static MsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Subscribe
    public void onReceiveGroundSwitchMsg(GroundSwitchMsg msg) {
        // Background mode is on only when groundMode is BACKGROUND. Every other value switches it
        // off.
        NVGlobal.setBackgroundMode(msg.groundMode == GroundSwitchMsg.BACKGROUND);
    }

    /**
     * Looks up NetworkService and calls registerAppMock(null) on the main thread. Any failure in
     * the lookup or the call is swallowed by the empty error action.
     */
    private void registerAppMock() {
        Observable.fromCallable(() -> BundlePlatform.getService(NetworkService.class))
                .doOnNext(networkService -> networkService.registerAppMock(null))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * 感知 uuid 变更
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onReceiveUuidInitMsg(UuidInitMsg msg) {
        // This handler runs on an EventBus background thread, so registerAppMock moves the actual
        // registration onto the main thread.
        if (SaContext.isBeta()) {
            registerAppMock();
        }
    }

    @Override
    public final void register() {
        // The guard prevents a second registration, which EventBus rejects by throwing.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public final void unregister() {
        eventBus.unregister(this);
    }

    private static class InnerHolder {
        private static final MsgReceiver INSTANCE = new MsgReceiver();
    }
}
