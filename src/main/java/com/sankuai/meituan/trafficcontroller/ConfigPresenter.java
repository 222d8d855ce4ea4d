/*
 * Subscribes a TrafficManager to the remote "traffic_controller" Horn configuration, sending the
 * city id and channel as parameters. Each change the callback receives is parsed with Gson into a
 * TrafficConfigBean, and its trafficSetting list replaces the manager's strategies. A failed
 * update, empty text, a null parse result or any thrown error clears the strategies instead, so
 * throttling stops rather than keeping stale rules.
 */
package com.sankuai.meituan.trafficcontroller;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.meituan.trafficcontroller.bean.TrafficConfigBean;
import com.sankuai.meituan.trafficcontroller.manager.TrafficManager;

import java.util.HashMap;
import java.util.Map;

class ConfigPresenter {

    static void subscribeConfig(@NonNull final TrafficController.Params params, final TrafficManager trafficManager) {
        final Map<String, Object> map = new HashMap<>();
        // The city id is sent as a string; for example, 10 becomes "10".
        map.put("ci", String.valueOf(params.getCityId()));
        map.put("channel", params.getChannel());

        /*
         * 配置解析失败时清空策略
         */
        final HornCallback callback = new HornCallback() {
            @Override
            public void onChanged(boolean isSuccess, String s) {
                if (isSuccess && !TextUtils.isEmpty(s)) {
                    try {
                        TrafficConfigBean configBean = new Gson().fromJson(s, TrafficConfigBean.class);
                        if (configBean != null) {
                            // A bean without trafficSetting passes null here, which also leaves no
                            // strategy to match.
                            trafficManager.setStrategies(configBean.trafficSetting);
                        } else {
                            trafficManager.clearStrategies();
                        }
                    } catch (Throwable e) {
                        trafficManager.clearStrategies();
                    }
                } else {
                    trafficManager.clearStrategies();
                }
            }
        };
        Horn.register("traffic_controller", callback, map);
    }
}
