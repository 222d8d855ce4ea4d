package com.meituan.android.cipstorage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The cleaning and metrics side's global state: the application, the reporter, the runtime and
 * the strategy controller that {@link CIPSMEnvironment#init(Context)} installs.
 */
public class CIPSMetricsContext {

    public static volatile Context appContext;
    public static volatile boolean enabled;
    static volatile ICIPReporter reporter;
    static volatile ICIPRuntime runtime;
    public static volatile ICIPSStrategyController strategyController = new ICIPSStrategyController.Default();

    static void init(Context context, CIPSMEnvironment environment) {
        synchronized (CIPSMetricsContext.class) {
            if (appContext == null) {
                Context app = context.getApplicationContext();
                appContext = app != null ? app : context;
            }
            enabled = environment.metricsEnabled;
            reporter = environment.reporter;
            runtime = environment.runtime;
            if (environment.strategyController != null) {
                strategyController = environment.strategyController;
            }
        }
        if (strategyController instanceof CIPSStrategyController) {
            ((CIPSStrategyController) strategyController).registerHornConfig(CIPSMEnvironment.getStrategyName());
        }
    }

    static void report(String name, Map<String, Object> attributes) {
        final ICIPReporter r = reporter;
        if (r != null) {
            r.reportRecord(name, ICIPReporter.M2_CHANNEL, 1, attributes);
        }
    }

    static void report(String name, String channel, double value, Map<String, Object> attributes, boolean adjustVolume) {
        final ICIPReporter r = reporter;
        if (r != null) {
            r.reportValue(name, channel, value, attributes, adjustVolume, ICIPReporter.M2_CHANNEL, null);
        }
    }

    static void reportDetailed(String name, String channel, double value, Map<String, Object> attributes,
                               boolean adjustVolume, String reportChannel, String details) {
        final ICIPReporter r = reporter;
        if (r != null) {
            r.reportValue(name, channel, value, attributes, adjustVolume, reportChannel, details);
        }
    }

    /**
     * One clean of {@code category} ("cache", "zombie", ...) that freed {@code size} bytes; the
     * details (per path, strategy) go along as attributes.
     */
    static void reportCleanSize(String category, long size, Map<String, ?> details) {
        final ICIPReporter r = reporter;
        if (r == null) {
            return;
        }
        Map<String, Object> attributes = new HashMap<>();
        if (details != null) {
            attributes.putAll(details);
        }
        attributes.put(ICIPReporter.CATEGORY_KEY, category);
        r.reportCount(ICIPReporter.CLEAN_EVENT, ICIPReporter.M2_CHANNEL, size, attributes, false);
    }
}
