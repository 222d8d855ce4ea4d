/*
 * Turns a named event and its parameter map into a ReportBean whose value is a JSON string.
 * createBean picks the timestamp, which is a positive preset from the map or else the current
 * time. It forms a request id from that timestamp and a random number below 100000, then calls
 * buildJson. buildJson takes the experiment and service ids out of the map, fills in the uid and
 * trace id, and nests the remaining entries under the value key. Control keys are removed from the
 * caller's map in place, so they never appear in the nested value object.
 */
package com.sankuai.xm.monitor.report;

import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.log.MLog;
import com.sankuai.xm.monitor.ElephantEnvInfo;
import com.sankuai.xm.monitor.ElephantMonitorService;
import com.sankuai.xm.monitor.report.db.ReportBean;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EleReportHandler implements ReportHandler<String, Map<String, Object>> {
    private static final String TAG = "EleReportHandler";

    private SecureRandom random;

    /**
     * Creates the shared random source on first use with double-checked locking, seeding it from
     * the current time in milliseconds.
     */
    private SecureRandom getRandom() {
        if (random == null) {
            synchronized (this) {
                if (random == null) {
                    random = new SecureRandom(Long.toString(System.currentTimeMillis()).getBytes());
                }
            }
        }
        return random;
    }

    @Override
    public ReportBean createBean(String namekey, Map<String, Object> param) {
        long timeStamp = System.currentTimeMillis();
        if (param != null && param.containsKey(EventKey.presetTimeKey)) {
            // The preset is removed from the map before the JSON is built, so it is not reported
            // as an event value. A non-positive or unparsable preset leaves the current time in
            // place.
            Long presetTimestamp = TextUtils.toLong(param.remove(EventKey.presetTimeKey) + "");
            if (presetTimestamp != null && presetTimestamp > 0) {
                timeStamp = presetTimestamp;
            }
        }
        // For example, a timestamp of 1000 and a draw of 42 give "1000_42". The same id goes into
        // value1 and into the JSON.
        String requestId = timeStamp + "_" + getRandom().nextInt(100000);
        JSONObject json = buildJson(requestId, namekey, param, timeStamp);
        if (json != null) {
            ReportBean bean = new ReportBean();
            bean.name = namekey;
            bean.value = json.toString();
            bean.time = timeStamp;
            bean.type = "ele";
            bean.value1 = requestId;
            return bean;
        }
        // No bean is produced when buildJson returns null, so callers must handle null.
        return null;
    }

    /**
     * Builds the report event JSON; returns null when no env info is available or an error occurs.
     */
    public JSONObject buildJson(String requestId, String namekey, Map<String, Object> param, long time) {
        try {
            ElephantEnvInfo envInfo = ElephantMonitorService.getInstance().getEnvInfo();
            if (envInfo == null) {
                MLog.warning(TAG, "EleReportHandler::getJson:: env info is null");
                return null;
            }

            String expId = "";
            if (param != null && param.containsKey(EventKey.expIdKey)) {
                expId = (String) param.remove(EventKey.expIdKey);
            }

            // -1 stays when the service id is missing or is neither an Integer nor a numeric
            // String.
            int serviceId = -1;
            if (param != null && param.containsKey(EventKey.serviceIdKey)) {
                Object o = param.remove(EventKey.serviceIdKey);
                if (o instanceof Integer) {
                    serviceId = (int) o;
                } else if (o instanceof String) {
                    try {
                        serviceId = Integer.parseInt((String) o);
                    } catch (Exception e) {
                        MLog.error(TAG, "EleReportHandler::getJson:: serviceId:-1 obj=" + o + " " + e.getMessage());
                    }
                } else {
                    MLog.warning(TAG, "EleReportHandler::getJson:: no cast " + o);
                }
            } else {
                MLog.warning(TAG, "EleReportHandler::getJson:: no contains serviceid key=" + namekey);
            }
            // The uid from the environment is overridden by a "uid" map entry, which must be a
            // Long for the cast to succeed. Otherwise the exception is caught below and null is
            // returned.
            long uid = envInfo.getUid();
            long traceid = 0;
            Map<String, Object> events = new HashMap<>();
            if (param != null && !param.isEmpty()) {
                events.putAll(param);
                Object userId = param.get("uid");
                if (userId != null) {
                    uid = (long) userId;
                }
                // For "trace" events, the "id" entry supplies the trace id.
                if (namekey.equals("trace")) {
                    Object traceId = param.get("id");
                    traceid = traceId == null ? 0 : (long) traceId;
                }
            }
            events.put("uid", uid);
            String key = "traceid";
            JSONObject obj = new JSONObject();
            // A "traceid" entry is used only when no trace id is set yet. A positive trace id is
            // moved out of the nested object to the top level, so {"traceid": 7} gives a top-level
            // traceid of 7.
            if (!events.isEmpty()) {
                for (Map.Entry<String, Object> entry : events.entrySet()) {
                    obj.put(entry.getKey(), entry.getValue());
                    if (TextUtils.equals(key, entry.getKey()) && traceid == 0 && entry.getValue() != null) {
                        traceid = (long) entry.getValue();
                    }
                }
                if (traceid > 0) {
                    obj.remove(key);
                }
            }
            JSONObject json = new JSONObject();
            json.put(EventKey.nameKey, namekey);
            json.put(EventKey.timeKey, time);
            json.put(EventKey.valueKey, obj);
            json.put(EventKey.expIdKey, expId);
            json.put(EventKey.requestIdKey, requestId);
            json.put(EventKey.serviceIdKey, serviceId);
            if (traceid != 0) {
                json.put(key, traceid);
            }
            return json;
        } catch (Exception e) {
            MLog.exception(TAG, e);
        }
        return null;
    }

    /**
     * Short keys for the outgoing JSON, and the control keys that callers place in the parameter
     * map.
     */
    public static class EventKey {
        static final String nameKey = "nm";
        static final String valueKey = "val";
        static final String timeKey = "ts";
        static final String requestIdKey = "rqid";
        public static final String traceIdKey = "traceid";
        public static final String presetTimeKey = "ts_preset";

        public static final String expIdKey = "expid";
        public static final String serviceIdKey = "serviceid";
    }
}
