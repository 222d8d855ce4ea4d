/*
 * Sends Picasso metrics to a PicassoMetricMonitorService that is built fresh for each report. The
 * report methods each build a map of string dimensions and a map of float metrics, then hand both
 * to send. send adds them to the service and calls sendNow. Most report methods tag the picasso
 * id, and several also add the project name cut from it. Apart from constants, the class holds no
 * state between calls.
 */
package com.dianping.picassocontroller.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.picasso.PicassoMetricMonitorService;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoHorn;
import com.dianping.picassocontroller.vc.PicassoJSBundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PicassoMonitorReporter {

    /**
     * Metric names, used as keys of the metrics map that send reads.
     */
    public static final String requestTimeMetric = "PicassoRequestTime";
    public static final String engineInitSuccessMetric = "PicassoEngineInitSuccess";
    public static final String engineInitTimeMetric = "PicassoEngineInitTime";
    public static final String jsExceptionMetric = "PicassoJSException";
    public static final String fpsMetric = "PicassoFPS";
    public static final String scrollFpsMetric = "PicassoScrollFPS";
    public static final String jsFpsMetric = "PicassoJSFPS";

    /**
     * Dimension keys; send adds each of their values to the service as a string property.
     */
    public static final String projectNameKey = "project_name";
    public static final String picassoIdKey = "picasso_id";
    public static final String jsVersionKey = "js_version";
    public static final String divaVersionKey = "diva_version";
    public static final String requestUrlKey = "request_url";
    public static final String callbackStatusKey = "callback_status";
    public static final String callbackOnBgThreadKey = "callback_on_bg_thread";

    /**
     * Returns the text before the first '/', e.g. "shop/detail/index" gives "shop". A null or
     * empty id, or one with no slash, gives null, and an id starting with '/' gives an empty
     * string.
     */
    public static String extractProjectName(String picassoId) {
        String ret = null;
        if (!TextUtils.isEmpty(picassoId) && picassoId.indexOf('/') >= 0) {
            ret = picassoId.substring(0, picassoId.indexOf('/'));
        }
        return ret;
    }

    /**
     * The app id is remapped by normalizeAppId, and the last argument is "prod" only when
     * PicassoEnvironment.isProd holds, else "test".
     */
    private static PicassoMetricMonitorService createMetricService(Context context) {
        PicassoEnvironment env = PicassoEnvironment.getPicassoEnvironment(context);
        PicassoMetricMonitorService metricService = new PicassoMetricMonitorService(normalizeAppId(env.appID),
                context, env.unionId,
                env.picassoVersion,
                PicassoEnvironment.isProd(context) ? "prod" : "test");

        return metricService;
    }

    /**
     * Encodes flags as metric values: 1 for true and 0 for false.
     */
    public static float boolToFloat(boolean b) {
        return b ? 1 : 0;
    }

    public static String boolToString(boolean b) {
        return b ? "1" : "0";
    }

    // Maps the environment app id to the id used by the metric service
    public static int normalizeAppId(int id) {
        // Only 0 and 1 are remapped: 0 becomes 1 and 1 becomes 10, while any other id, e.g. 7,
        // comes back unchanged.
        if (id == 0) {
            return 1;
        } else if (id == 1) {
            return 10;
        }
        return id;
    }

    private PicassoMonitorReporter() {

    }

    /**
     * Every dimension becomes a property on the new service. Every metric with a non-empty name
     * and a non-null value is added as a one-element list, and sendNow runs even when no metric
     * survived.
     */
    public static void send(Context context, Map<String, String> dimentions, HashMap<String, Float> metrics) {
        if (context == null) {
            return;
        }
        // The application context rather than the caller's, which may be an Activity, goes to the
        // environment lookup and the service.
        Context app = context.getApplicationContext();
        PicassoMetricMonitorService metricService = createMetricService(app);

        if (dimentions != null) {
            for (Map.Entry<String, String> ent : dimentions.entrySet()) {
                metricService.addProperty(ent.getKey(), ent.getValue());
            }
        }

        if (metrics != null) {
            for (Map.Entry<String, Float> ent : metrics.entrySet()) {
                String metricName = ent.getKey();
                Float value = ent.getValue();
                // Entries are filtered one by one, so a reportMetric call with a null val still
                // sends its dimensions but no value.
                if (!TextUtils.isEmpty(metricName) && value != null) {
                    metricService.addValues(metricName, Arrays.asList(value));
                }
            }
        }

        metricService.sendNow(null);
    }

    /**
     * A null bundle or an empty picasso id drops the report. Missing JS or diva versions are
     * stored as "".
     */
    public static void reportWithBundle(Context context, String metricName, Float val, PicassoJSBundle bundle, HashMap<String, String> dimensions) {

        if (bundle == null) {
            return;
        } else if (TextUtils.isEmpty(bundle.picassoId)) {
            return;
        }

        // A map passed in by the caller is written into, so these three keys overwrite any entries
        // of the same name it held.
        if (dimensions == null) {
            dimensions = new HashMap<>();
        }

        dimensions.put(picassoIdKey, bundle.picassoId);
        dimensions.put(jsVersionKey, TextUtils.isEmpty(bundle.jsVersion) ? "" : bundle.jsVersion);
        dimensions.put(divaVersionKey, TextUtils.isEmpty(bundle.divaVersion) ? "" : bundle.divaVersion);

        reportMetric(context, metricName, val, dimensions);
    }

    /**
     * A null context or an empty name drops the report, while a null val reaches send and is
     * filtered there.
     */
    public static void reportMetric(Context context, String metricName, Float val, HashMap<String, String> dimensions) {
        if (context == null) {
            return;
        } else if (TextUtils.isEmpty(metricName)) {
            return;
        }
        HashMap<String, Float> metrics = new HashMap<>();
        metrics.put(metricName, val);
        send(context, dimensions, metrics);
    }

    /**
     * Negative times are dropped but 0 is sent. The project name is null when the id has no '/',
     * and the background-callback flag from the Horn config is sent as "1" or "0".
     */
    public static void reportRequestTime(Context context, String picassoId, String requestUrl, String callbackStatus, long requestTime) {
        if (requestTime < 0) {
            return;
        }

        HashMap<String, String> dimensions = new HashMap<>();
        dimensions.put(picassoIdKey, picassoId);
        dimensions.put(projectNameKey, extractProjectName(picassoId));
        dimensions.put(requestUrlKey, requestUrl);
        dimensions.put(callbackStatusKey, callbackStatus);
        dimensions.put(callbackOnBgThreadKey, boolToString(PicassoHorn.getHornConfig().mapiCallbackOnBackgroundThread));

        HashMap<String, Float> metrics = new HashMap<>();
        metrics.put(PicassoMonitorReporter.requestTimeMetric, (float) requestTime);
        send(context, dimensions, metrics);
    }

    /**
     * Time and success go out in one report with no dimensions, e.g. a failed 120 ms init sends
     * time 120 and success 0.
     */
    public static void reportEngineInit(Context context, long initTime, boolean success) {
        HashMap<String, Float> metrics = new HashMap<>();
        metrics.put(PicassoMonitorReporter.engineInitTimeMetric, (float) initTime);
        metrics.put(PicassoMonitorReporter.engineInitSuccessMetric, boolToFloat(success));
        send(context, null, metrics);
    }

    /**
     * Counts one exception per call by sending the value 1.
     */
    public static void reportJsException(final Context context, String picassoId, String jsVersion) {
        HashMap<String, String> dimensions = new HashMap<>();
        dimensions.put(PicassoMonitorReporter.picassoIdKey, picassoId);
        dimensions.put(PicassoMonitorReporter.projectNameKey, extractProjectName(picassoId));
        dimensions.put(PicassoMonitorReporter.jsVersionKey, jsVersion);

        HashMap<String, Float> metrics = new HashMap<>();
        metrics.put(PicassoMonitorReporter.jsExceptionMetric, 1f);
        send(context, dimensions, metrics);
    }

    /**
     * Null, zero or negative rates are dropped. The scroll and JS variants below keep the same
     * rule and differ only in metric name.
     */
    public static void reportFps(final Context context, String picassoId, String jsVersion, Float fps) {
        if (fps == null || fps <= 0) {
            return;
        }
        HashMap<String, String> dimensions = new HashMap<>();
        dimensions.put(PicassoMonitorReporter.picassoIdKey, picassoId);
        dimensions.put(PicassoMonitorReporter.projectNameKey, extractProjectName(picassoId));
        dimensions.put(PicassoMonitorReporter.jsVersionKey, jsVersion);

        HashMap<String, Float> metrics = new HashMap<>();
        metrics.put(PicassoMonitorReporter.fpsMetric, fps);
        send(context, dimensions, metrics);
    }

    public static void reportScrollFps(final Context context, String picassoId, String jsVersion, Float fps) {
        if (fps == null || fps <= 0) {
            return;
        }
        HashMap<String, String> dimensions = new HashMap<>();
        dimensions.put(PicassoMonitorReporter.picassoIdKey, picassoId);
        dimensions.put(PicassoMonitorReporter.projectNameKey, extractProjectName(picassoId));
        dimensions.put(PicassoMonitorReporter.jsVersionKey, jsVersion);

        HashMap<String, Float> metrics = new HashMap<>();
        metrics.put(PicassoMonitorReporter.scrollFpsMetric, fps);
        send(context, dimensions, metrics);
    }

    public static void reportJsFps(final Context context, String picassoId, String jsVersion, Float fps) {
        if (fps == null || fps <= 0) {
            return;
        }
        HashMap<String, String> dimensions = new HashMap<>();
        dimensions.put(PicassoMonitorReporter.picassoIdKey, picassoId);
        dimensions.put(PicassoMonitorReporter.projectNameKey, extractProjectName(picassoId));
        dimensions.put(PicassoMonitorReporter.jsVersionKey, jsVersion);

        HashMap<String, Float> metrics = new HashMap<>();
        metrics.put(PicassoMonitorReporter.jsFpsMetric, fps);
        send(context, dimensions, metrics);
    }

    /**
     * Only info is replaced by "" when empty; action and viewType are sent as given.
     */
    public static void reportSsrAction(final Context context, String action, String viewType, String info) {
        HashMap<String, String> dimensions = new HashMap<>();
        dimensions.put("action", action);
        dimensions.put("viewType", viewType);
        dimensions.put("statisticInfo", TextUtils.isEmpty(info) ? "" : info);

        HashMap<String, Float> metrics = new HashMap<>();
        metrics.put("PicassoSSRAction", 1f);
        send(context, dimensions, metrics);
    }
}
