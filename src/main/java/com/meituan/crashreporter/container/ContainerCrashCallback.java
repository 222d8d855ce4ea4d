/*
 * Adds container details to each crash report as a singleton crash callback. When extra info is
 * requested, it gathers the info of every recorder held by ContainerRecorderManager into a JSON
 * array and pairs it with the alive-activities string. onCrash does nothing, so all the work
 * happens in getCrashExtraInfo.
 */
package com.meituan.crashreporter.container;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.crashreporter.crash.CrashKey;
import com.meituan.snare.CrashCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ContainerCrashCallback extends CrashCallback {
    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance is the
     * only way to reach a callback.
     */
    private static ContainerCrashCallback instance = new ContainerCrashCallback();
    private ContainerCrashCallback() {
    }
    @Override
    public void onCrash(String crashMsg, boolean isJavaCrash, boolean isSystemCrash) {
    }

    @Override
    public Map<String, String> getCrashExtraInfo(String crashMsg, boolean isAnr) {
        JSONArray array = new JSONArray();
        // The recorders are copied under the manager's lock, which getRecorder also holds, so a
        // recorder added meanwhile cannot break the loop.
        ContainerRecorderManager manager = ContainerRecorderManager.getInstance();
        List<ContainerRecorder> recorders;
        synchronized (manager) {
            recorders = new ArrayList<ContainerRecorder>(manager.getRecorders());
        }
        for (ContainerRecorder containerRecorder : recorders) {
            array.put(containerRecorder.getInfo());
        }
        Map<String, String> map = new HashMap<String, String>();
        // With no recorders the entry is still written, as the string [].
        map.put(CrashKey.CONTAINER_INFO, array.toString());
        map.put(CrashKey.ALIVE_ACTIVITIES, UserActionsProvider.getInstance().getAliveActivities());
        return map;
    }

    public static ContainerCrashCallback getInstance() {
        return instance;
    }
}
