/*
 * Registers and removes traffic-interception listeners with the metrics library for callers that
 * only know the wrapper types declared here. Callers subclass TrafficInterceptedListenerProxy,
 * whose listener field carries the real OnTrafficInterceptedListener, and pass the same instance
 * to add and later to remove. When the direct call throws, both methods retry through reflection.
 * If that also fails, they report a named event to PluginManager instead of throwing.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.metrics.traffic.MetricsTrafficManager;
import com.meituan.metrics.traffic.OnTrafficInterceptedListener;
import com.meituan.metrics.traffic.TrafficListenerProxy;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;

import java.util.List;
import java.util.Map;

@Keep
public class MetricsProxy {

    @Deprecated
    public static void addTrafficInterceptedCallBack(final TrafficInterceptedCallBack trafficInterceptedCallBack) {
        // The adapter is neither returned nor stored, so no later call in this class can remove
        // it.
        OnTrafficInterceptedListener onTrafficInterceptedListener = new OnTrafficInterceptedListener() {
            @Override
            public void onTrafficIntercepted(String s, long l, long l1, Map<String, List<String>> map, Map<String, List<String>> map1) {
               trafficInterceptedCallBack.onTrafficIntercepted(s,l,l1,map,map1);
            }
        };
        MetricsTrafficManager.getInstance().addTrafficInterceptedListener(onTrafficInterceptedListener);
    }

    @Deprecated
    @Keep
    public interface TrafficInterceptedCallBack {
        void onTrafficIntercepted(String url, long h5Rn, long nativeTraffic, Map<String, List<String>> headers, Map<String, List<String>> cookies);
    }

    @Keep
    public static abstract class TrafficInterceptedListenerProxy {
        /**
         * Created once per instance, so add and remove both hand over the very same listener
         * object.
         */
        public OnTrafficInterceptedListener listener = new OnTrafficInterceptedListener() {
            @Override
            public void onTrafficIntercepted(String s, long l, long l1, Map<String, List<String>> map, Map<String, List<String>> map1) {
                TrafficInterceptedListenerProxy.this.onTrafficIntercepted(s,l,l1,map,map1);
            }
        };
        public abstract void onTrafficIntercepted(String url, long h5Rn, long nativeTraffic, Map<String, List<String>> headers, Map<String, List<String>> cookies);
    };


    public static void addTrafficInterceptedListener(TrafficInterceptedListenerProxy callback) {
        // Catching Throwable also covers linkage errors such as NoClassDefFoundError or
        // NoSuchMethodError, raised when the linked metrics library lacks these classes or
        // methods.
        try {
            MetricsTrafficManager.getInstance().addTrafficInterceptedListener(callback.listener);
        } catch (Throwable e) {
            // fall back to MetricsTrafficManager via reflection
            try {
                Class metricsClass = Class.forName("com.meituan.metrics.traffic.MetricsTrafficManager");
                Object metricsTrafficManagerInstance = metricsClass.getMethod("getInstance").invoke(null);
                metricsClass.getMethod("addTrafficInterceptedListener", OnTrafficInterceptedListener.class).invoke(metricsTrafficManagerInstance, callback.listener);
            } catch (Exception ex) {
                // Reached only when both attempts fail; the failure is reported, not rethrown.
                PluginManager.getInstance().report("mt_navi_cannot_use_metrics_to_add_listener", null, null, null);
            }
        }
    }

    public static void removeTrafficInterceptedListener(TrafficInterceptedListenerProxy callback) {
        try {
            // Removal goes through TrafficListenerProxy, while the fallback below goes to
            // MetricsTrafficManager.
            TrafficListenerProxy.getInstance().removeListener(callback.listener);
        } catch (Throwable e) {
            // fall back to MetricsTrafficManager via reflection
            try {
                Class metricsClass = Class.forName("com.meituan.metrics.traffic.MetricsTrafficManager");
                Object metricsTrafficManagerInstance = metricsClass.getMethod("getInstance").invoke(null);
                List<OnTrafficInterceptedListener> listeners = (List<OnTrafficInterceptedListener>) metricsClass.getMethod("getOnTrafficInterceptedListeners").invoke(metricsTrafficManagerInstance);
                // Edits the returned list in place, which detaches the listener only if that list
                // is the manager's own and not a copy.
                listeners.remove(callback.listener);
            } catch (Exception ex) {
                PluginManager.getInstance().report("mt_navi_cannot_use_metrics_to_remove_listener", null, null, null);
            }
        }
    }
}
