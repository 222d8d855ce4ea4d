// Stand-in for the performance-metrics SDK's configuration: which monitors run, the token and uuid sent with reports.
package com.meituan.metrics.config;

public abstract class MetricsConfig {

    public boolean isStartupTimerEnable() {
        return false;
    }

    public boolean isLagEnable() {
        return false;
    }

    public boolean isAnrEnable() {
        return false;
    }

    /**
     * Whether a process that the system ended while in the foreground is told apart from one
     * ended in the background (foreground out-of-memory check).
     */
    public boolean needCheckFOOM() {
        return false;
    }

    public boolean isNativeFPSSampleEnable() {
        return false;
    }

    public boolean isPerfLogEnable() {
        return false;
    }

    public boolean isTrafficStatDisabled() {
        return true;
    }

    public String getTrafficApiUrlPattern() {
        return null;
    }

    /**
     * Hears the traffic traces' data as they are reported; by default each goes to the device log
     * under its label.
     */
    public com.meituan.metrics.traffic.TrafficDispatcher getTrafficDispatcher() {
        return new com.meituan.metrics.traffic.TrafficDispatcher() {
            @Override
            public void dispatch(String data, String label) {
                android.util.Log.i("MetricsTraffic", label + " " + data);
            }
        };
    }

    public abstract String getToken();

    public abstract String getUuid();
}
