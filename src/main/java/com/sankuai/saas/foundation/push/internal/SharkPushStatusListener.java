/*
 * Eagerly created singleton that forwards each Shark connection availability change to
 * PushStatusManager. The private constructor makes getInstance the only source of the listener.
 */
package com.sankuai.saas.foundation.push.internal;

import com.dianping.sharkpush.SharkPush;
import com.sankuai.saas.foundation.push.manager.PushStatusManager;

public class SharkPushStatusListener implements SharkPush.StatusListener {
    private static final SharkPushStatusListener ourInstance = new SharkPushStatusListener();

    @Override
    public void onChange(boolean available) {
        PushStatusManager.getInstance().updateSharkPushConnected(available);
    }

    public static SharkPushStatusListener getInstance() {
        return ourInstance;
    }

    private SharkPushStatusListener() {
    }

}
