/*
 * Listens for the system connectivity-change broadcast and turns each one into a NetType, which it
 * posts on the default EventBus as a NetTypeMsg and then reports, with the device IP, to the code
 * log service. register and unregister are synchronized and keyed on one static instance, so
 * repeated register calls add a single receiver and unregister does nothing when none is
 * registered. Both use the context from SaContext, so they must get the same context for
 * unregistration to match the earlier registration.
 */
package com.sankuai.saas.foundation.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.sankuai.common.utils.NetWorkUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.network.enumeration.NetType;
import com.sankuai.saas.foundation.network.message.NetTypeMsg;
import com.sankuai.saas.foundation.network.utils.Constants;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;

public class NetworkStatusReceiver extends BroadcastReceiver {

    public static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private static volatile NetworkStatusReceiver receiver;
    private final EventBus eventBus = EventBus.getDefault();

    public static synchronized void register() {
        if (receiver == null) {
            receiver = new NetworkStatusReceiver();
            IntentFilter intentFilter = new IntentFilter(ANDROID_NET_CHANGE_ACTION);
            SaContext.getContext().registerReceiver(receiver, intentFilter);
        }
    }

    private void report(NetType netType) {
        // Any exception while obtaining the log service or building and sending the message is
        // caught and only logged, so reporting cannot break broadcast handling.
        try {
            BundlePlatform.getService(CodeLogService.class).obtainMessage()
                    .setScene(Constants.LOG_SCENE)
                    .setModule(Constants.LOG_MODULE)
                    .setEvent(Constants.LOG_STATUS_CHANGE)
                    .setLevel(0)
                    .setType(0)
                    .putValue("ip", NetWorkUtils.getIpAddress())
                    .putValue("netType", netType.getFuzzyType())
                    .report();
        } catch (Exception e) {
            SaLogger.error("NetworkStatusReceiver", "report exception : " + e);
        }
    }

    public static synchronized void unregister() {
        if (receiver != null) {
            SaContext.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the connectivity-change action is handled; any other intent delivered here is
        // ignored.
        if (TextUtils.equals(intent.getAction(), ANDROID_NET_CHANGE_ACTION)) {
            NetType netType = NetType.ofNetType(NetWorkUtils.getNetworkType(SaContext.getContext()));

            // The event is posted before reporting, so subscribers are notified even if the report
            // fails.
            eventBus.post(new NetTypeMsg(netType));
            report(netType);
        }
    }
}
