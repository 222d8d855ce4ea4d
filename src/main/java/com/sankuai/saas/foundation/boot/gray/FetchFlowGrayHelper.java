/*
 * Registers, and later removes, one fetch-flow rule that GETs gray release configuration. The rule
 * fires on a push event, on app foreground, and optionally on a polling interval. Its success
 * callback parses the response as JSON and hands it to the given fetcher. Failures in setup,
 * registration, fetching or parsing are logged through GrayLogger, not thrown.
 * unregisterFetchFlowRule removes the rule by the same id.
 */
package com.sankuai.saas.foundation.boot.gray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.offline.fetchflow.framework.FetchFlowManager;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.FetchFlowWork;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.RequestConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FetchFlowGrayHelper {
    
    /**
     * Register and unregister both use this id, so the two calls always refer to the same rule.
     */
    public static final String FETCHFLOW_RULE_ID = "gray_release_liteset_v2";

    public static void registerFetchFlowRule(String apiUrl, Map<String, Object> params, GrayReleaseFetcher fetcher) {
        try {
            FetchFlowManager manager = FetchFlowManager.getInstance();
            
            // With an invalid manager nothing is registered and no callback is attached, so the
            // fetcher gets no responses through this path.
            if (!manager.isValid()) {
                GrayLogger.debug("fetchflow", "disabled_skip_registration");
                return;
            }

            FetchFlowWork task = new FetchFlowWork();
            task.setId(FETCHFLOW_RULE_ID);

            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setUrl(apiUrl);
            requestConfig.setMethod("GET");
            requestConfig.setParams(params);
            task.setRequestConfig(requestConfig);

            List<TriggerConfig> triggers = new ArrayList<>();

            // Push trigger keyed by the event name; its interval argument is 0, as it is for the
            // foreground trigger.
            triggers.add(new TriggerConfig(TriggerType.PUSH, 0, "LITESET_CHANGE_EVENT"));

            if (GrayFlowStrategyFactory.isGrayPollingEnabled()) {
                int intervalMin = GrayFlowStrategyFactory.getGrayPollingIntervalMinutes();
                // Example: an interval of 15 minutes becomes 900000 ms.
                long intervalMs = TimeUnit.MINUTES.toMillis(intervalMin);
                triggers.add(new TriggerConfig(TriggerType.POLLING, intervalMs, null));
            }

            triggers.add(new TriggerConfig(TriggerType.APP_FOREGROUND, 0, null));
            task.setTrigger(triggers);

            task.setNativeCallback(new FetchFlowWork.NativeCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // Exceptions from parsing or from the fetcher are both caught here, so a
                        // bad response never escapes the callback.
                        JSONObject json = JSON.parseObject(response);
                        fetcher.parseV2Response(json);
                    } catch (Exception e) {
                        Map<String, Object> ctx = new HashMap<>();
                        // Only the first 200 characters are logged: a 5000-character response logs
                        // 200, and a null response logs "null".
                        ctx.put("data", response != null ? response.substring(0, Math.min(response.length(), 200)) : "null");
                        GrayLogger.error("fetchflow", "parse_response_error", ctx, e);
                    }
                }

                @Override
                public void onFailure(int code, Throwable throwable) {
                    Map<String, Object> ctx = new HashMap<>();
                    ctx.put("code", code);
                    GrayLogger.error("fetchflow", "fetch_failed", ctx, throwable);
                }
            });

            // Errors emitted by the registration stream go to the second consumer. The outer catch
            // only sees exceptions thrown while building the rule or subscribing.
            manager.registerRule(task)
                    .subscribe(
                            result -> {
                                GrayLogger.debug("fetchflow", "rule_registered");
                            },
                            e -> {
                                GrayLogger.error("fetchflow", "rule_register_fail", null, e);
                            }
                    );

        } catch (Exception e) {
            GrayLogger.error("fetchflow", "init_fail", null, e);
        }
    }

    public static void unregisterFetchFlowRule() {
        try {
            // A failure to unregister is logged and not rethrown.
            FetchFlowManager.getInstance().unregisterRule(FETCHFLOW_RULE_ID);
        } catch (Exception e) {
            GrayLogger.error("fetchflow", "unregister_fail", null, e);
        }
    }
}
