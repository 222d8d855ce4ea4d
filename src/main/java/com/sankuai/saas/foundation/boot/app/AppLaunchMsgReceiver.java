/*
 * Reports one launch page view per registration, after the app's UUID initialization has been
 * announced. register subscribes this singleton to the default EventBus. The sticky UuidInitMsg
 * subscription fires even if the message was posted before registration; it then unsubscribes at
 * once and schedules reportLaunchPV through HandlerSchedulers. The report gathers account and
 * store fields from AccountService and writes them to the statistics channel configured in
 * CommonAppConstants.LAUNCH_RECORD_BEAN.
 */
package com.sankuai.saas.foundation.boot.app;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.common.statistics.Statistics;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Function:Launch次数上报
 */
public class AppLaunchMsgReceiver {
    private final EventBus eventBus = EventBus.getDefault();

    private AppLaunchMsgReceiver() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InnerHolder {
        private static final AppLaunchMsgReceiver INSTANCE = new AppLaunchMsgReceiver();
    }

    public static AppLaunchMsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * 上报launch
     */
    private void reportLaunchPV() {
        // Each account and store field is added only when present, so a missing user, account info
        // or store key just leaves that entry out; version and os are always set.
        Map<String, Object> map = new HashMap<>();
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        User currentUser = accountService.getCurrentUser();
        if (currentUser != null) {
            User.AccountInfo accountInfo = currentUser.accountInfo;
            if (accountInfo != null) {
                map.put("accountId", String.valueOf(accountInfo.accountId));
            }
        }
        JSONObject storeObj = accountService.getStoreInfo();
        if (storeObj != null) {
            if (storeObj.containsKey("tenantId")) {
                map.put("tenantId", storeObj.getString("tenantId"));
            }
            if (storeObj.containsKey("poiId")) {
                // Store keys are renamed on the way out: poiId is sent as storeId and poiName as
                // storeName.
                map.put("storeId", storeObj.getString("poiId"));
            }
            if (storeObj.containsKey("poiName")) {
                map.put("storeName", storeObj.getString("poiName"));
            }
        }
        map.put("version", SaContext.getEffectiveVersionName());
        map.put("os", "android");
        CommonAppConstants.LaunchRecordBean launchRecord = CommonAppConstants.LAUNCH_RECORD_BEAN;
        // The page view id is "launch_" followed by the hash of a random UUID, for example
        // "launch_-1234567", so each launch gets a fresh id.
        Statistics.getChannel(launchRecord.channel).writePageView("launch_" + UUID.randomUUID().hashCode(),
                launchRecord.cid, map);
    }

    @Subscribe(sticky = true)
    public void onReceiveUuidInitMsg(UuidInitMsg uuidInitMsg) {
        // Unregistering first means no further messages reach this receiver, so there is at most
        // one report per register call.
        unregister();
        CommonAppConstants.LaunchRecordBean launchRecord = CommonAppConstants.LAUNCH_RECORD_BEAN;
        // Without both a channel and a cid nothing is reported, even though the receiver has
        // already unregistered.
        if (TextUtils.isEmpty(launchRecord.channel) || TextUtils.isEmpty(launchRecord.cid)) {
            return;
        }
        // Exceptions thrown while building or writing the report are logged through CodeLogger
        // instead of propagating out of the scheduled task.
        HandlerSchedulers.getInstance().postDelayed(1, () -> {
            try {
                reportLaunchPV();
            } catch (Exception e) {
                CodeLogger.reportErrorWithDefaultTitle("launch", "reportPV", "result",
                        null, e);
            }
        }, 10L);
    }

    public final void register() {
        // The check is needed because EventBus throws if the same subscriber registers twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    private void unregister() {
        eventBus.unregister(this);
    }
}
