/*
 * Singleton EventBus subscriber that clears expired push messages through PushMsgManager each time
 * a StartAppMsg is posted, but only after register has been called. The holder idiom creates the
 * instance lazily.
 */
package com.sankuai.saas.foundation.push.component;

import com.sankuai.saas.foundation.common.message.StartAppMsg;
import com.sankuai.saas.foundation.push.manager.PushMsgManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StartAppMsgReceiver {

    private final EventBus eventBus = EventBus.getDefault();

    private StartAppMsgReceiver() {
        //私有构造函数
    }

    public static StartAppMsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    public final void register() {
        // Guards against EventBus's exception on registering the same subscriber twice.
        if (!this.eventBus.isRegistered(this)) {
            this.eventBus.register(this);
        }
    }

    /**
     * ASYNC mode runs the cleanup on EventBus's background pool, so it does not run on the thread
     * that posted the start message.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceiveStartApp(StartAppMsg msg) {
        PushMsgManager.getInstance().clearExpiredMsg();
    }

    public final void unregister() {
        this.eventBus.unregister(this);
    }

    private static class InnerHolder {
        private static final StartAppMsgReceiver INSTANCE = new StartAppMsgReceiver();
    }
}
