/*
 * Starts the device-vendor push services when a home page activity reports lifecycle state 1. The
 * singleton subscribes itself to the default EventBus through register, and each ActivityLifeMsg
 * is handled on the main thread. A page counts as a home page only if it implements IActivityProp
 * with an activityId listed in CommonAppConstants.getHomePageIds.
 */
package com.sankuai.saas.foundation.boot.app;

import android.app.Activity;

import com.dianping.honorpush.HonorPush;
import com.dianping.huaweipush.HuaweiPush;
import com.sankuai.saas.foundation.appevent.message.ActivityLifeMsg;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.foundation.common.message.IMsgReceiver;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppPushMsgReceiver implements IMsgReceiver {
    private final EventBus eventBus = EventBus.getDefault();

    private AppPushMsgReceiver() {
    }

    @Override
    public void register() {
        // Skips registration when already subscribed, since EventBus rejects duplicate
        // registration.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    private static class InnerHolder {
        private static final IMsgReceiver INSTANCE = new AppPushMsgReceiver();
    }

    public static IMsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveActivityLifeMsg(ActivityLifeMsg activityLifeMsg) {
        //只在首页的生命周期打开厂商推送通道
        if (activityLifeMsg.activityState == 1 && isHomePage(activityLifeMsg.activity)) {
            //打开厂商推送
            HuaweiPush.startService(activityLifeMsg.activity, false);
            // Both services are started every time a home page qualifies, not once per process.
            HonorPush.startService(activityLifeMsg.activity);
        }
    }

    /**
     * Activities that do not implement IActivityProp are never treated as home pages.
     */
    private static boolean isHomePage(Activity activity) {
        Set<String> homePageIds = CommonAppConstants.getHomePageIds();
        if (activity instanceof IActivityProp) {
            return homePageIds.contains(((IActivityProp) activity).activityId());
        } else {
            return false;
        }
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }
}
