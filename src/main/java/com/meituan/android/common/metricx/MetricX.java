package com.meituan.android.common.metricx;

/**
 * Entry of the MetricX performance reporter: the app hands it the environment (token, user,
 * versions, channel) that every report carries.
 */
public class MetricX {

    private static class InnerHolder {
        private static final MetricX INSTANCE = new MetricX();
    }

    private volatile AppEnvironment appEnvironment;

    public static MetricX getInstance() {
        return InnerHolder.INSTANCE;
    }

    public MetricX setAppEnvironment(AppEnvironment environment) {
        this.appEnvironment = environment;
        return this;
    }

    public AppEnvironment getAppEnvironment() {
        return appEnvironment;
    }

    /**
     * What the app tells MetricX about itself; read each time a report is made.
     */
    public abstract static class AppEnvironment {

        public abstract String getToken();

        public abstract String getUserId();

        public abstract String getUuid();

        public abstract String getAppName();

        public abstract String getAppVersion();

        public abstract long getVersionCode();

        public abstract String getChannel();

        public abstract String getBuildVersion();

        public abstract String getApkHash();
    }
}
