/*
 * Keeps running byte totals for one trace name in memory and writes them out to storage. Each
 * intercepted record's total is added to the overall, upload and download counts, and also to one
 * of wifi or mobile and one of foreground or background. saveTraceStorage writes the current
 * totals as one row tagged with the trace name, the current date and the process name, then starts
 * again from zero. fetchTraceForReport reads back a date's rows, turns them into a JSON array and
 * passes it to the dispatcher. Records only arrive while the switch is on, because onSwitchChanged
 * adds or removes this trace as a listener.
 */
package com.meituan.metrics.traffic.trace;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import com.meituan.android.common.kitefly.CatchException;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.traffic.TrafficDispatcher;
import com.meituan.metrics.traffic.TrafficListenerProxy;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.traffic.TrafficTrace;
import com.meituan.metrics.util.BasicTrafficUnit;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.common.utils.NetWorkUtils;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummaryTrafficTrace extends TrafficTrace {
    private final String tag = "SummaryTrafficTrace";
    /**
     * Used only to report query failures from queryDailySummaries, with the failure message under
     * "failMsg".
     */
    private final CatchException exceptionCatcher;
    /**
     * Totals since the last save. It is replaced, not zeroed, in saveTraceStorage. Both methods
     * that touch it are synchronized on this instance, so an add and a reset never run at the same
     * time.
     */
    private BasicTrafficUnit trafficUnit = new BasicTrafficUnit();

    SummaryTrafficTrace(String name) {
        super(name);
        exceptionCatcher = new CatchException(name, 1, 300000L);
    }

    /**
     * Returns the stored rows whose type is this trace's name and whose date matches. When the
     * query reports a failure it returns a single row of -1 values instead. That row has no
     * process_name, so fetchTraceForReport still emits it, with every total at -1 and no
     * processName key.
     */
    private LinkedList<ContentValues> queryDailySummaries(String date) {
        String selection = new StringBuffer("type")
                .append("=? and ").append("date").append("=?").toString();
        String[] columns = new String[]{
                "value",
                "up",
                "down",
                "wifi",
                "mobile",
                "foreground",
                "background",
                "process_name"
        };
        String[] selectionArgs = new String[]{getName(), date};
        Pair<String, LinkedList<ContentValues>> pair = TraceSQLHelper.getInstance().query(columns, selection, selectionArgs, null, null);
        // A non-empty first element means the query failed. The second element is used only when
        // no failure message is set.
        if (!TextUtils.isEmpty(pair.first)) {
            ContentValues cv = new ContentValues();
            cv.put("value", -1);
            cv.put("up", -1);
            cv.put("down", -1);
            cv.put("foreground", -1);
            cv.put("background", -1);
            cv.put("mobile", -1);
            cv.put("wifi", -1);
            LinkedList<ContentValues> list = new LinkedList<>();
            list.add(cv);
            HashMap<String, Object> map = new HashMap<>();
            map.put("failMsg", pair.first);
            exceptionCatcher.report(map);
            return list;
        }
        return pair.second;
    }

    /**
     * 接收回调的流量数据
     *
     * @param trafficRecord 流量数据
     */
    @Override
    public synchronized void onTrafficIntercepted(TrafficRecord trafficRecord, int fd) {
        if (!isEnabled()) {
            return;
        }

        // Example: rxBytes 300 and txBytes 200 add 500 to total, and 500 each to one network
        // bucket and one foreground/background bucket. So wifi+mobile and foreground+background
        // each equal total.
        trafficUnit.rxBytes += trafficRecord.rxBytes;
        trafficUnit.txBytes += trafficRecord.txBytes;
        long total = trafficRecord.rxBytes + trafficRecord.txBytes;
        trafficUnit.total += total;
        // Network and foreground state are read when the callback runs, and the whole record goes
        // to a single bucket.
        if (NetWorkUtils.isWifiConnected(Metrics.getInstance().getContext())) {
            trafficUnit.wifiBytes += total;
        } else {
            trafficUnit.mobileBytes += total;
        }

        if (AppBus.getInstance().isForeground()) {
            trafficUnit.foregroundBytes += total;
        } else {
            trafficUnit.backgroundBytes += total;
        }
        Logger.getLogger().debug(tag, "onTrafficIntercepted getName:", getName(), "，total:", total,
                "，up:", trafficRecord.txBytes,
                "，down:", trafficRecord.rxBytes,
                "，businessName:", trafficRecord.businessName,
                "，url:", trafficRecord.url);
    }

    @Override
    public void clearTraceStorage(String date) {
        Logger.getLogger().debug(tag, "clearTraceStorage getName:", getName(), "，date:", date);
        TraceSQLHelper.getInstance().delete(getName(), date);
    }

    @Override
    public synchronized void saveTraceStorage() {
        // Nothing has come in since the last save, so no row is written and the unit is left as it
        // is.
        if (!isEnabled() || trafficUnit.total == 0) {
            Logger.getLogger().debug(tag, "saveTraceToStorage", isEnabled() ? "total为0，无需更新直接返回" : "开关未开直接返回", "，name:", getName());
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("type", getName());
        cv.put("traffic_key", getName());
        // The date is taken at save time. Bytes counted before midnight but saved after it are
        // stored under the new day.
        cv.put("date", TimeUtil.currentSysDate());
        cv.put("process_name", ProcessUtils.getCurrentProcessName());
        cv.put("value", trafficUnit.total);
        cv.put("up", trafficUnit.txBytes);
        cv.put("down", trafficUnit.rxBytes);
        cv.put("wifi", trafficUnit.wifiBytes);
        cv.put("mobile", trafficUnit.mobileBytes);
        cv.put("foreground", trafficUnit.foregroundBytes);
        cv.put("background", trafficUnit.backgroundBytes);
        Logger.getLogger().debug(tag, "saveTraceToStorage getName:", getName(),
                "，total:", trafficUnit.total, "，up:", trafficUnit.txBytes, "，down:", trafficUnit.rxBytes);
        // The unit is swapped before the write, so records that arrive once the lock is released
        // build up in a fresh unit.
        trafficUnit = new BasicTrafficUnit();
        LinkedList<ContentValues> list = new LinkedList<>();
        list.add(cv);
        // Rows are passed for matching by trace name, date and process. Only the seven count
        // columns are listed for update.
        String[] uniqueKeys = new String[]{"type", "date", "process_name"};
        String[] updateKeys = new String[]{"value", "up", "down", "wifi",
                "mobile", "foreground", "background"};
        TraceSQLHelper.getInstance().save(list, updateKeys, uniqueKeys, true);
    }

    /**
     * 获取指定日期当前type相关的数据
     *
     * @param date 需要获取哪一日的数据
     */
    @Override
    public Object fetchTraceForReport(String date, TrafficDispatcher dispatcher) {
        LinkedList<ContentValues> list = queryDailySummaries(date);
        JSONArray array = new JSONArray();
        JSONObject obj;
        for (ContentValues cv : list) {
            // Each row is handled in its own try block. A missing column makes getAsLong return
            // null, and unboxing it throws; the row is then logged and skipped while the others
            // are still reported.
            try {
                final long value = cv.getAsLong("value");
                // Rows with a zero total are left out of the report.
                if (0 == value) {
                    continue;
                }
                obj = new JSONObject();
                obj.put("processName", cv.getAsString("process_name"));
                obj.put("total", value);
                obj.put("upTotal", cv.getAsLong("up"));
                obj.put("downTotal", cv.getAsLong("down"));
                obj.put("wifiTotal", cv.getAsLong("wifi"));
                obj.put("mobileTotal", cv.getAsLong("mobile"));
                obj.put("foregroundTotal", cv.getAsLong("foreground"));
                obj.put("backgroundTotal", cv.getAsLong("background"));
                array.put(obj);
            } catch (Throwable e) {
                Logger.getLogger().error(tag, "fetchTraceForReport error getName:", getName(),
                        "，cvs:", list, "，errorInfo:", e.getLocalizedMessage());
            }
        }
        // The dispatcher gets the string form, and the caller gets the JSONArray itself.
        dispatcher.dispatch(array.toString(), getName());
        return array;
    }

    @Override
    public void onSwitchChanged(boolean on) {
        // Registering with the proxy is what starts calls to onTrafficIntercepted, and removing
        // stops them.
        super.onSwitchChanged(on);
        if (on) {
            TrafficListenerProxy.getInstance().addListener(this);
        } else {
            TrafficListenerProxy.getInstance().removeListener(this);
        }
    }
}
