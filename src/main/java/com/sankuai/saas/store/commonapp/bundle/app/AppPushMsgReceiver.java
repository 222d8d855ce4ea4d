/*
 * Listens on the main thread for activity lifecycle messages and, for home page activities, calls
 * into the Huawei and Honor push SDKs. CommonAppActivator calls register and unregister. The home
 * page test is the same IActivityProp id lookup used in AppUpdateMsgReceiver.
 */
package com.sankuai.saas.store.commonapp.bundle.app;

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
    private final EventBus eventBus;

    static IMsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    private AppPushMsgReceiver() {
        eventBus = EventBus.getDefault();
    }

    @Override
    public void register() {
        // Guarded so a repeated onStart does not register twice, which EventBus rejects.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }

    //首页页面状态为1时调用华为/荣耀推送
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveActivityLifeMsg(ActivityLifeMsg message) {
        Activity activity;
        // activity is assigned inside the short-circuit condition, so it is set only when the
        // state is 1. That is the only path that reaches the calls below.
        if (message.activityState != 1 || (!isPushActivity(activity = message.activity))) {
            return;
        }
        HuaweiPush.a(activity, false);
        HonorPush.d(activity);
    }


    private static boolean isPushActivity(Activity activity) {
        Set<String> homeActivityId = CommonAppConstants.getHomePageIds();
        // Activities that do not implement IActivityProp never qualify, and the id must be one of
        // the configured home page ids.
        return (activity instanceof IActivityProp) && (homeActivityId.contains(((IActivityProp) activity).activityId()));
    }

    private static class InnerHolder {
        private static final IMsgReceiver INSTANCE = new AppPushMsgReceiver();
    }
}
