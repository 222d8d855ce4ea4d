/*
 * Holds the latest push status code and SharkPush connection flag in volatile fields, and
 * announces each update as an EventBus event posted through HandlerSchedulers.
 */
package com.sankuai.saas.foundation.push.manager;

import com.dianping.sharkpush.SharkPush;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.push.message.PushStatusMsg;
import com.sankuai.saas.foundation.push.message.SharkPushStatusMsg;

import org.greenrobot.eventbus.EventBus;

public class PushStatusManager {
    private volatile int pushStatus = 3;
    private volatile boolean sharkPushConnected;

    private static class InnerHolder {
        private static final PushStatusManager INSTANCE = new PushStatusManager();
    }

    /**
     * Seeds the connection flag from SharkPush on first access, so readers see a real value before
     * any update arrives.
     */
    private PushStatusManager(){
        sharkPushConnected = SharkPush.isConnected();
    }

    public static PushStatusManager getInstance(){
        return InnerHolder.INSTANCE;
    }

    /**
     * The field is set before the event is posted, so getPushStatus already returns the new value
     * when subscribers run. An event is posted even when the value did not change.
     */
    public void updatePushStatus(int status){
        this.pushStatus = status;
        HandlerSchedulers.getInstance().post(2,() -> EventBus.getDefault().post(new PushStatusMsg(status)));
    }

    public int getPushStatus(){
        return pushStatus;
    }

    public void updateSharkPushConnected(boolean connected){
        this.sharkPushConnected = connected;
        HandlerSchedulers.getInstance().post(2,() -> EventBus.getDefault().post(new SharkPushStatusMsg(connected)));
    }

    public boolean isSharkPushConnected(){
        return sharkPushConnected;
    }
}
