/*
 * Receives timing data from the JavaScript side for the remote debugger panel, under the module
 * name returned by getName. logNativeCalls parses each call record into a module ID, a method ID
 * and a timestamp and passes them to MRTUtil.recordStart, but only while the panel is enabled.
 * logJSFunctionCallInfos hands whole batches to WebsocketMessage.functionCostQueue. Both return at
 * once when debugging is disabled for the application context.
 */
package com.meituan.android.mrn.debug.websocket;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.debug.websocket.message.MRTUtil;
import com.meituan.android.mrn.debug.websocket.model.WebsocketMessage;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.sankuai.common.utils.NumberUtils;

import java.util.HashMap;
import java.util.List;

/**
 * MRNDebuggerBridgeModule 负责JS端数据的获取
 */
public class MRNDebuggerBridgeModule extends ReactContextBaseJavaModule {

    public MRNDebuggerBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this name, so renaming it breaks the
        // JS callers.
        return "MRNDebuggerBridge";
    }

    /**
     * MRT 开始时间统计 （Native）
     * @param moduleID
     * @param methodID
     */
    @ReactMethod
    public void logNativeCalls(String moduleID, ReadableArray methodID) {
        if (Environments.isDebugDisabled(getReactApplicationContext())) {
            return;
        }
        if (MRNDebuggerPanelManager.isPanelEnabled()) {
            // A null or empty array records nothing.
            if (methodID != null && methodID.size() > 0) {
                List<Object> callIDArgs = ConversionUtil.toList(methodID);
                for (Object args : callIDArgs) {
                    if (args != null) {
                        Gson gson = new Gson();
                        String json = gson.toJson(args);
                        // Each element goes through a Gson round trip to become a string map, so a
                        // record such as {moduleID: 3, methodID: 12, timestamp: 1000} gives the
                        // key "3,12" with start time 1000.
                        HashMap<String, String> map = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        // Missing or unparseable fields fall back to the -1 passed in, and
                        // recordStart drops any record with a negative field.
                        int MID = (int) NumberUtils.parseDouble(map.get("moduleID"), -1.0);
                        int mID = (int) NumberUtils.parseDouble(map.get("methodID"), -1.0);
                        long timestamp = (long) NumberUtils.parseDouble(map.get("timestamp"), -1.0);
                        MRTUtil.recordStart(MID, mID, timestamp);
                    }
                }
            }
        }
    }

    /**
     * MRT 开始时间统计 （JS）
     * @param callIDArgs
     */
    @ReactMethod
    public void logJSFunctionCallInfos(ReadableArray callIDArgs) {
        if (Environments.isDebugDisabled(getReactApplicationContext())) {
            return;
        }
        if (callIDArgs != null && callIDArgs.size() > 0) {
            // Unlike logNativeCalls, this queues call infos whether or not the panel is open; a batch
            // that finds the queue full (100 unsent) is dropped.
            WebsocketMessage.functionCostQueue.offer(callIDArgs);
        }
    }
}
