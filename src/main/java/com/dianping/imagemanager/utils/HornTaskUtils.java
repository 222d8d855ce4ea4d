/*
 * Subscribes the image library to remote configuration. A uuid-change listener forwards new uuids
 * to DynamicConfigHelper. Three Horn registrations each log an enabled, non-empty payload and pass
 * it to the matching DynamicConfigHelper apply method. Nothing is applied until those callbacks
 * fire.
 */
package com.dianping.imagemanager.utils;

import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDChangedListener;

public class HornTaskUtils {
    /**
     * 注册 horn 拉取配置
     */
    public static void registerHornTasks() {
        // The uuid map for the first registration is built when this method runs, from whatever
        // uuid DynamicConfigHelper holds at that moment.
        android.util.Log.i("HornTaskUtils", "HornTaskUtils init");
        // 获取新的 uuid 时，刷新相应配置
        GetUUID.getInstance().registerUUIDChangedListener(new UUIDChangedListener() {
            @Override
            public void notifyChanged(String oldUUID, String newUUID) {
                // Only the new uuid is used; the old one is ignored.
                DynamicConfigHelper.setUuid(newUUID);
            }
        });
        
        //// 下次启动时生效的配置参数
        Horn.register("dpimageview_apply_on_next_init", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                // Disabled or empty results are dropped, so whatever was applied or stored earlier
                // stays in place.
                if (enable && !TextUtils.isEmpty(result)) {
                    NovaCodeLog.logInfoWithTag(HornTaskUtils.class, "dpimageview_apply_on_next_init", result);
                    DynamicConfigHelper.applyOnNextInit(result);
                }
            }
        }, DynamicConfigHelper.buildUuidParams());


        //// 立即生效的配置
        Horn.register("dpimageview_apply_immediately", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                if (enable && !TextUtils.isEmpty(result)) {
                    NovaCodeLog.logInfoWithTag(HornTaskUtils.class, "dpimageview_apply_immediately", result);
                    DynamicConfigHelper.applyImmediately(result);
                }
            }
        }, DynamicConfigHelper.getApplyImmediatelyExtras());

        //// 和图片监控指标上报有关的配置
        Horn.register("dpimageview_picmonitor", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                if (enable && !TextUtils.isEmpty(result)) {
                    NovaCodeLog.logInfoWithTag(HornTaskUtils.class, "dpimageview_picmonitor", result);
                    DynamicConfigHelper.applyPicMonitor(result);
                }
            }
        }, DynamicConfigHelper.getPicMonitorExtras());
    }

    /**
     * The private constructor leaves the class with only its static registration method.
     */
    private HornTaskUtils() {
    }
}
