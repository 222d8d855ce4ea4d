/*
 * Sends one launch page-view event once the UUID init message arrives. register subscribes to the
 * default EventBus. The sticky handler fires at most once and unsubscribes, and it schedules the
 * report only if CommonAppConstants.launchRecordBean has both a channel and a cid. The report
 * collects account id, tenant, store id and name, version and OS, writes them to that statistics
 * channel, and catches and logs any exception.
 */
package com.sankuai.saas.store.commonapp.bundle.app;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.common.statistics.Statistics;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppLaunchMsgReceiver {

    private final EventBus eventBus;

    /**
     * Set when the message arrives. It is volatile so a register call on another thread sees it
     * and does not subscribe again after the single delivery.
     */
    private volatile boolean handled;


    public static AppLaunchMsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    private AppLaunchMsgReceiver() {
        this.eventBus = EventBus.getDefault();
    }


    public final void register() {
        // The isRegistered check keeps register repeatable, since EventBus rejects a second
        // registration of the same subscriber.
        if (!this.handled && !this.eventBus.isRegistered(this)) {
            this.eventBus.register(this);
        }
    }

    private void unregister() {
        this.eventBus.unregister(this);
    }

    /**
     * Sticky delivery means a message posted before register still reaches this handler when it
     * registers.
     */
    @Subscribe(sticky = true)
    public void onReceiveUuidInitMsg(UuidInitMsg message) {
        this.handled = true;
        unregister();//只监听一次
        // Both values come from the launchRecord block of the bundle extra. If either is empty,
        // nothing is reported.
        if (TextUtils.isEmpty(CommonAppConstants.launchRecordBean.channel) || TextUtils.isEmpty(CommonAppConstants.launchRecordBean.cid)) {
            return;
        }
        // The report runs later through HandlerSchedulers with a delay of 10, not inline in the
        // event handler.
        HandlerSchedulers.getInstance().scheduleDelayed(1, this::reportPageViewSafely, 10L);
    }

    /**
     * Failures in the account, store or statistics calls are logged under launch/reportPV instead
     * of escaping the scheduled task.
     */
    private void reportPageViewSafely() {
        try {
            reportPageView();
        } catch (Exception e) {
            CodeLogger.error("launch", "reportPV", "result", null, e);
        }
    }


    private void reportPageView() {
        Map<String, String> data = new HashMap<>();
        TrantorAccountService accountService = BundlePlatform.getService(TrantorAccountService.class);
        User currentUser = accountService.getCurrentUser();
        // Each field is added only when its source exists, so the map can lack accountId,
        // tenantId, storeId or storeName.
        if (currentUser != null && currentUser.accountInfo != null) {
            data.put("accountId", String.valueOf(currentUser.accountInfo.accountId));
        }
        JSONObject storeInfo = accountService.getStoreInfo();
        if (storeInfo != null) {
            if (storeInfo.containsKey("tenantId")) {
                data.put("tenantId", storeInfo.getString("tenantId"));
            }
            if (storeInfo.containsKey("poiId")) {
                // Store fields are renamed on the way out: poiId becomes storeId and poiName
                // becomes storeName.
                data.put("storeId", storeInfo.getString("poiId"));
            }
            if (storeInfo.containsKey("poiName")) {
                data.put("storeName", storeInfo.getString("poiName"));
            }
        }
        data.put("version", SaContext.getEffectiveVersionName());
        data.put("os", "android");
        // The page id gets a random suffix from a UUID's hashCode, which can be negative, e.g.
        // launch_-1234567.
        Statistics.getChannel(CommonAppConstants.launchRecordBean.channel)
                .writePageView("launch_" + UUID.randomUUID().hashCode(), CommonAppConstants.launchRecordBean.cid, data);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
     * call.
     */
    private static class InnerHolder {
        private static final AppLaunchMsgReceiver INSTANCE = new AppLaunchMsgReceiver();
    }


}
