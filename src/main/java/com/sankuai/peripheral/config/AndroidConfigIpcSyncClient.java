/*
 * Android client that talks to the server through broadcasts. register() listens for the push
 * action, and pull() broadcasts the pull action so the server answers with all of its keys. A push
 * intent carries the list of keys under KEY_CONFIG_KEY_SET and each value as a string extra named
 * by its key; the receiver rebuilds that into a map for onConfigsReceived.
 */
package com.sankuai.peripheral.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.sankuai.peripheral.context.PeriCtxProvider;
import com.sankuai.peripheral.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进程共享机制的Android配置获取，参考父类
 * <p>
 * 该类使用广播和键值对实现
 */
public class AndroidConfigIpcSyncClient extends AbsConfigIpcSyncClient {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CfgLog.logInfo(TAG, "Receive a intent:" + intent.getAction());
            List<String> keys = intent.getStringArrayListExtra(Constants.KEY_CONFIG_KEY_SET);
            // An intent without the key list is ignored, since the values cannot be found without
            // their names.
            if (CollectionUtils.isNullOrEmpty(keys)) {
                CfgLog.logInfo(TAG, "Receive a empty key list.");
                return;
            }
            Map<String, String> configMap = new HashMap<>();
            for (String key : keys) {
                // A missing extra yields null here, and store later rejects that entry.
                configMap.put(key, intent.getStringExtra(key));
            }
            onConfigsReceived(configMap);
        }
    };

    @Override
    protected void register() {
        IntentFilter filter = new IntentFilter(Constants.ACTION_PUSH_CONFIG);
        try {
            // From API level 33 a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from the same app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PeriCtxProvider.getAppContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                PeriCtxProvider.getAppContext().registerReceiver(receiver, filter);
            }
            CfgLog.logInfo(TAG, "Register broadcast receiver successful.");
        } catch (Exception e) {
            CfgLog.logError(TAG, "Registering broadcast receiver", e);
        }
    }

    @Override
    protected void pull() {
        PeriCtxProvider.getAppContext().sendBroadcast(new Intent(Constants.ACTION_PULL_CONFIG));
        CfgLog.logInfo(TAG, "Send pull event.");
    }
}
