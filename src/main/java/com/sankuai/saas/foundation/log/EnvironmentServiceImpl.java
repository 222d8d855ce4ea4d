/*
 * Builds the environment JSON attached to log messages. start() merges each collector's static
 * data into the shared stable object, and collectors added while started are merged at once.
 * getEnvironment copies stable and overlays every collector's dynamic data for the given message.
 * It returns null before start or after stop. Collector errors during add or getEnvironment are
 * reported as log messages through CodeLogService rather than thrown.
 */
package com.sankuai.saas.foundation.log;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.log.environment.AccountEnvironmentCollector;
import com.sankuai.saas.foundation.log.environment.AppEnvironmentCollector;
import com.sankuai.saas.foundation.log.environment.DeviceEnvironmentCollector;
import com.sankuai.saas.foundation.log.environment.DynamicContainerEnvironmentCollector;
import com.sankuai.saas.foundation.log.environment.EnvironmentCollector;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Service(service = EnvironmentService.class)
public final class EnvironmentServiceImpl extends ABundleService implements EnvironmentService {

    /**
     * List order is merge order, so a later collector overwrites keys from an earlier one; the
     * four built-in collectors come first.
     */
    private List<EnvironmentCollector> collectors;
    /**
     * Union of all static maps, filled by start() and emptied by stop().
     */
    private JSONObject stable;
    private boolean start;

    /**
     * No data is collected here; static collection waits for start().
     */
    EnvironmentServiceImpl() {
        start = false;
        stable = new JSONObject();
        collectors = new LinkedList<>();
        collectors.add(new AppEnvironmentCollector());
        collectors.add(new DeviceEnvironmentCollector());
        collectors.add(new DynamicContainerEnvironmentCollector());
        collectors.add(new AccountEnvironmentCollector());
    }

    @Override
    public void addEnvironmentCollector(EnvironmentCollector environmentCollector) {
        // A collector already in the list, judged by equals, is ignored.
        if (!collectors.contains(environmentCollector)) {
            collectors.add(environmentCollector);
            // When not started, the new collector's static data is merged later by start().
            if (start) {
                try {
                    JSONObject staticEnvironment = environmentCollector.collectStatic();
                    if (staticEnvironment != null) {
                        stable.putAll(staticEnvironment);
                    }
                } catch (Exception e) {
                    // On failure the collector stays in the list and the error is reported as an
                    // add_error message.
                    BundlePlatform.getService(CodeLogService.class)
                            .obtainMessage()
                            .setScene("environment")
                            .setModule("collector")
                            .setEvent("add_error")
                            .setThrowable(e)
                            .report();
                }
            }
        }
    }

    @Override
    public JSONObject getEnvironment(Message message) {
        // Returns null, not an empty object, so callers must check for it.
        if (!start) {
            return null;
        }
        JSONObject result = new JSONObject();
        // A fresh copy per call keeps each message's dynamic values out of stable.
        result.putAll(stable);
        for (EnvironmentCollector collector : collectors) {
            try {
                JSONObject jsonObject = collector.collectDynamic(message);
                if (jsonObject != null) {
                    // putAll overwrites: stable {"a":1} with dynamic {"a":2} yields "a":2.
                    result.putAll(jsonObject);
                }
            } catch (Exception e) {
                // A failing collector is reported and skipped; the others still contribute.
                BundlePlatform.getService(CodeLogService.class)
                        .obtainMessage()
                        .setScene("environment")
                        .setModule("collector")
                        .setEvent("collect_error")
                        .setThrowable(e)
                        .report();
            }
        }
        return result;
    }

    @Override
    public void removeEnvironmentCollector(EnvironmentCollector environmentCollector) {
        if (collectors.contains(environmentCollector)) {
            collectors.remove(environmentCollector);
            // collectStatic runs again just to find the keys to drop, even when not started. Keys
            // shared with other collectors are removed too, and exceptions here reach the caller.
            Map<String, Object> staticMap = environmentCollector.collectStatic();
            if (staticMap != null) {
                for (String key : staticMap.keySet()) {
                    stable.remove(key);
                }
            }
        }
    }

    /**
     * The flag is set before collecting. Calling start twice merges static data again, and
     * collector exceptions here reach the caller.
     */
    public void start() {
        start = true;
        for (EnvironmentCollector collector : collectors) {
            JSONObject staticEnvironment = collector.collectStatic();
            if (staticEnvironment != null) {
                stable.putAll(staticEnvironment);
            }
        }
    }

    /**
     * The collector list is kept, so a later start() rebuilds stable from the same collectors.
     */
    public void stop() {
        start = false;
        stable.clear();
    }
}
