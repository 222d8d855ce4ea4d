/*
 * Singleton EventBus subscriber that turns app events into push work once register has been
 * called. When the UUID is initialized, it reports the push token (if DP push is enabled) and the
 * Shark UUID. Foreground and background switches are passed on to Push and trigger cleanup of
 * expired messages. The holder class gives lazy, thread-safe creation of the single instance.
 */
package com.sankuai.saas.foundation.push.component;

import com.dianping.base.push.pushservice.Push;
import com.sankuai.saas.foundation.appevent.message.GroundSwitchMsg;
import com.sankuai.saas.foundation.common.message.IMsgReceiver;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;
import com.sankuai.saas.foundation.push.Constants;
import com.sankuai.saas.foundation.push.manager.PushManager;
import com.sankuai.saas.foundation.push.manager.PushMsgManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class MsgReceiver implements IMsgReceiver {
    private final EventBus eventBus = EventBus.getDefault();

    private MsgReceiver() {
        //私有构造函数
    }

    public static MsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Override
    public final void register() {
        // EventBus throws if the same subscriber is registered twice. This check makes repeated
        // register calls harmless.
        if (!this.eventBus.isRegistered(this)) {
            this.eventBus.register(this);
        }
    }

    /**
     * Sticky subscription means a UuidInitMsg posted with postSticky before registration is still
     * delivered on register. So the reports are not missed if the UUID was ready first.
     */
    @Subscribe(sticky = true)
    public void onReceiveUuidInitMsg(UuidInitMsg uuidMsg) {
        if (Constants.DP_PUSH_ENABLE) {
            PushManager.getInstance().reportPushToken(true);
        }
        // The Shark UUID report is not gated by the DP push flag.
        PushManager.getInstance().reportSharkPushUuid(true);
    }

    @Subscribe
    public void onReceiveGroundSwitchMsg(GroundSwitchMsg groundSwitchMsg) {
        if (Constants.DP_PUSH_ENABLE) {
            // Only BACKGROUND maps to true here, and it is also the only mode that clears
            // expired messages.
            Push.notifyGroundSwitch(groundSwitchMsg.groundMode == GroundSwitchMsg.BACKGROUND);
        }
        if (groundSwitchMsg.groundMode == GroundSwitchMsg.BACKGROUND) {
            PushMsgManager.getInstance().clearExpiredMsg();
        }
    }

    @Override
    public final void unregister() {
        this.eventBus.unregister(this);
    }

    private static class InnerHolder {
        private static final MsgReceiver INSTANCE = new MsgReceiver();
    }
}
