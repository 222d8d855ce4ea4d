/*
 * Collects the CPU core count, total-memory text and a device level from the imported device
 * utility and serializes them as a small JSON object string; a JSON error leaves the result empty.
 */
package com.dianping.util;

import android.content.Context;

import com.meituan.metrics.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 获取设备信息
 */
public class DevicesUtils {

    public static String getDeviceInfoJson(Context context) {
        int cores = DeviceUtil.getCpuCoreCount();
        int level = DeviceUtil.getDeviceLevel(context).getValue();
        String phoneMemory = DeviceUtil.getTotalMemory(context);
        JSONObject o = new JSONObject();
        String result = "";

        try {
            o.put("cores", cores);
            o.put("phoneMemory", phoneMemory);
            o.put("deviceLevel", level);
            result = o.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
