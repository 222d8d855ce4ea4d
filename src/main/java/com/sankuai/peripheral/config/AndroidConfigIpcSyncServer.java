/*
 * Android server for the broadcast sync. Its receiver answers any pull broadcast by calling
 * pushAllConfigs. sendConfigs packs a map into a Bundle, with the key list under
 * KEY_CONFIG_KEY_SET and each value under its own key, then broadcasts the push action. For
 * example, {a=1} becomes configKeySet=[a] and a="1".
 */
package com.sankuai.peripheral.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sankuai.peripheral.context.PeriCtxProvider;
import com.sankuai.peripheral.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * 进程共享机制的Android配置获取，参考父类
 * <p>
 * 该类使用广播和键值对实现
 */
public class AndroidConfigIpcSyncServer extends AbsConfigIpcSyncServer {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CfgLog.logInfo(TAG, "Receive a intent:" + intent.getAction());
            pushAllConfigs();
        }
    };

    public AndroidConfigIpcSyncServer(Set<String> keys) {
        super(keys);
    }

    @Override
    protected void registerReceiver() {
        IntentFilter filter = new IntentFilter(Constants.ACTION_PULL_CONFIG);
        try {
            PeriCtxProvider.getAppContext().registerReceiver(receiver, filter);
            CfgLog.logInfo(TAG, "Register broadcast receiver successful.");
        } catch (Exception e) {
            CfgLog.logError(TAG, "Registering broadcast receiver", e);
        }
    }

    @Override
    protected void sendConfigs(Map<String, String> configMap) {
        if (configMap.isEmpty()) {
            // An empty map sends nothing, so clients never receive an empty key list from here.
            return;
        }
        Bundle bundle = new Bundle();
        // putStringArrayList needs an ArrayList, so the key set is copied into one.
        ArrayList<String> keys = new ArrayList<>(configMap.keySet());
        bundle.putStringArrayList(Constants.KEY_CONFIG_KEY_SET, keys);
        for (String key : keys) {
            bundle.putString(key, configMap.get(key));
        }
        Intent intent = new Intent(Constants.ACTION_PUSH_CONFIG);
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(PeriCtxProvider.getAppContext().getPackageName());
        intent.putExtras(bundle);
        PeriCtxProvider.getAppContext().sendBroadcast(intent);
        CfgLog.logInfo(TAG, "Send a push broadcast: " + CollectionUtils.collectionToString(keys));
    }
}
