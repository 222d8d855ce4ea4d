/*
 * Passes the UUID from a sticky UuidInitMsg on the default EventBus to the update manager. The
 * receiver is a lazily created singleton and gets nothing until register() is called. Because the
 * subscription is sticky, a message posted before registration is still delivered when
 * registration happens.
 */
package com.sankuai.saas.foundation.appupdate.component;

import com.meituan.android.uptodate.UpdateManagerV2;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.common.message.IMsgReceiver;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MsgReceiver implements IMsgReceiver {

    private final EventBus eventBus = EventBus.getDefault();

    @Subscribe(sticky = true)
    public void onReceiveUuidInitMsg(UuidInitMsg msg) {
        UpdateManagerV2.getInstance(SaContext.getContext())
                .setUuid(msg.uuid);
    }

    @Override
    public final void register() {
        // The isRegistered check makes repeated register calls harmless, since EventBus throws
        // when the same subscriber is registered twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    private MsgReceiver() {
    }

    public static MsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }

    private static class InnerHolder {
        private static final MsgReceiver INSTANCE = new MsgReceiver();
    }
}
