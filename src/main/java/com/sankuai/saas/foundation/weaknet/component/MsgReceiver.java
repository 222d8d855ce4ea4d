/*
 * Single EventBus subscriber that starts a network sync each time a RequestMsg or UploadMsg is
 * posted. Each event starts its own doSync(false) with errors discarded, so a burst of messages
 * starts several syncs.
 */
package com.sankuai.saas.foundation.weaknet.component;

import com.sankuai.saas.foundation.common.message.IMsgReceiver;
import com.sankuai.saas.foundation.network.message.RequestMsg;
import com.sankuai.saas.foundation.network.message.UploadMsg;
import com.sankuai.saas.foundation.weaknet.NetSyncService;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;

public class MsgReceiver implements IMsgReceiver {
    private final EventBus eventBus;

    private MsgReceiver() {
        eventBus = EventBus.getDefault();
    }

    private static void notifySync() {
        BundlePlatform.getService(NetSyncService.class)
                .doSync(false)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    @Override
    public final void register() {
        // EventBus rejects a second registration of the same subscriber, so the check lets
        // register be called again safely.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    private static class InnerHolder {
        private static final MsgReceiver INSTANCE = new MsgReceiver();
    }

    public static MsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Subscribe
    public void onReceiveRequestMsg(RequestMsg msg) {
        notifySync();
    }

    @Subscribe
    public void onReceiveUploadMsg(UploadMsg msg) {
        notifySync();
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }
}
