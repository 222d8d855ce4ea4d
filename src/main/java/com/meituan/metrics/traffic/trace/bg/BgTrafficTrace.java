/*
 * Counts background mobile-data bytes for one traffic type in a single counter, saves them to the
 * trace database and builds report JSON from the saved rows. The tag is "bg_" plus the given name.
 * onTrafficRecord adds a record's bytes when its detail type equals that name.
 * onDispatcherAttached writes the counter as one row dated bgStartTime and resets it, and
 * createRecord reads the rows of one date back. setActive subscribes or unsubscribes the trace
 * with the listener proxy and reloads bgStartTime. onFlush deletes this tag's stored rows and
 * resets the counter.
 */
package com.meituan.metrics.traffic.trace.bg;

import android.content.ContentValues;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Pair;

import com.dianping.networklog.Logan;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.kitefly.CatchException;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.Trace;
import com.meituan.metrics.traffic.IBgSysTrafficListener;
import com.meituan.metrics.traffic.MetricsTrafficManager;
import com.meituan.metrics.traffic.TrafficDispatcher;
import com.meituan.metrics.traffic.TrafficListenerProxy;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.traffic.trace.DownloadReceiver;
import com.meituan.metrics.traffic.trace.TraceSQLHelper;
import com.meituan.metrics.util.BasicTrafficUnit;
import com.sankuai.common.utils.NetWorkUtils;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录后台移动流量，入库并生成上报数据
 */
public class BgTrafficTrace extends Trace implements IBgSysTrafficListener {
    public static final String TAG = "BgTrafficTrace";
    public static final String BG_PREFIX = "bg_";

    /**
     * Running totals since the last save or flush. The unit is replaced with a fresh one rather
     * than zeroed in place.
     */
    private BasicTrafficUnit trafficUnit = new BasicTrafficUnit();
    /**
     * Date value for saved rows, loaded in setActive when the trace becomes active; it stays 0
     * until then.
     */
    public long bgStartTime;
    /**
     * Reports query failures from queryTraces under this trace's tag.
     */
    private final CatchException catchException;

    public BgTrafficTrace(String name) {
        super(BG_PREFIX + name);
        catchException = new CatchException(BG_PREFIX + name, 1, 5 * 60 * 1000);

        /*监听系统下载完成广播*/
        if ("downloadManager".equals(name)) {
            registerDownloadReceiver();
        }
    }

    /*查询后台流量*/
    private LinkedList<ContentValues> queryTraces(long time) {
        // Rows of this tag for the given date. whereArgs is the list of columns to read.
        String selectClause = new StringBuffer("type")
                .append("=? and ")
                .append("date")
                .append("=?")
                .toString();
        String[] whereArgs = new String[]{"background_mobile", "process_name", "up", "down"};
        String[] selectionArgs = new String[]{getTag(), String.valueOf(time)};
        Pair<String, LinkedList<ContentValues>> compat = TraceSQLHelper.getInstance().query(whereArgs, selectClause, selectionArgs, null, null);
        // A non-empty first element is an error message. It is reported through catchException,
        // and a single row with -1 byte totals is returned instead of the result.
        if (TextUtils.isEmpty(compat.first)) {
            return compat.second;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("background_mobile", -1);
        contentValues.put("up", -1);
        contentValues.put("down", -1);
        LinkedList<ContentValues> contentValuesLinkedList = new LinkedList<>();
        contentValuesLinkedList.add(contentValues);
        HashMap<String, Object> ext = new HashMap<>();
        ext.put("failMsg", compat.first);
        catchException.report(ext);
        return contentValuesLinkedList;
    }

    /**
     * 消费流量事件，记录流量数据
     *
     * @param record 流量数据记录
     */
    @Override
    public void onTrafficRecord(TrafficRecord record, int type) {
        // Counting stops while the trace is not running or Wi-Fi is connected.
        if (!isRunning() || NetWorkUtils.isWifiConnected(Metrics.getInstance().getContext())) {
            return;
        }
        // Matches when the detail type equals the name given to the constructor, for example type
        // downloadManager for tag bg_downloadManager. A record with rx 300 and tx 100 adds 300 to
        // down, 100 to up and 400 to the background total.
        if (record.getDetail() != null &&
                TextUtils.equals(getTag(), BG_PREFIX + record.getDetail().type)) {
            trafficUnit.rxBytes += record.rxBytes;
            trafficUnit.txBytes += record.txBytes;
            long total = record.rxBytes + record.txBytes;
            trafficUnit.backgroundMobileBytes += total;
            Logger.getInstance().debug(TAG, "onTrafficIntercepted getName:", getTag(), "，total:", total, "，up:", record.txBytes, "，down:", record.rxBytes, "，businessName:", record.businessName, "，url:", record.url);
        }
    }

    @Override
    public void onFlush() {
        Logger.getInstance().debug(TAG, "clearTraceStorage name:", getTag(), "，数据删除");
        Logan.w("bg_traffic_log处于前台 数据删除" + getTag(), 3);
        // Removes this tag's stored rows and starts a new empty counter, so nothing counted so far
        // is saved or reported.
        TraceSQLHelper.getInstance().delete(getTag());
        trafficUnit = new BasicTrafficUnit();
    }

    @Override
    public void onDispatcherAttached(TrafficDispatcher trafficService) {
        // A zero background total means nothing was counted since the last save, so no row is
        // written.
        if (trafficUnit.backgroundMobileBytes == 0) {
            Logger.getInstance().debug("BgTrafficTrace", "saveTraceToStorage total为0，无需更新直接返回，name:", getTag());
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", getTag());
        // type and traffic_key both hold the tag, so among the match columns these rows differ
        // only by date and process name.
        contentValues.put("traffic_key", getTag());
        contentValues.put("up", trafficUnit.txBytes);
        contentValues.put("down", trafficUnit.rxBytes);
        contentValues.put("background_mobile", trafficUnit.backgroundMobileBytes);
        contentValues.put("date", bgStartTime);
        contentValues.put("process_name", ProcessUtils.getCurrentProcessName());
        LinkedList<ContentValues> contentValuesList = new LinkedList<>();
        contentValuesList.add(contentValues);

        trafficService.dispatch(trafficUnit.toString() + " bgStartTime" + bgStartTime, getTag() + " saveTraceToStorage");

        Logger.getInstance().debug("BgTrafficTrace", "saveTraceToStorage name:", getTag(), "，后台移动流量: ", trafficUnit.toString(), "，当前进程", ProcessUtils.getCurrentProcessName());
        // 进行归零
        trafficUnit = new BasicTrafficUnit();
        // The counter's totals were copied into contentValues before the reset, so the save writes
        // what was counted up to that point. The four wheres columns pick out the stored row for
        // this data.
        String[] values = new String[]{"background_mobile", "up", "down"};
        String[] wheres = new String[]{"type", "traffic_key", "date", "process_name"};
        TraceSQLHelper.getInstance().save(contentValuesList, values, wheres, true, false, null);
    }

    @Override
    public Object createRecord(long predate, TrafficDispatcher trafficService) {
        // Reads the saved rows for the given date, or the -1 placeholder row on a query error.
        LinkedList<ContentValues> contentValuesList = queryTraces(predate);
        JSONArray jsonArray = new JSONArray();
        for (ContentValues contentValues : contentValuesList) {
            try {
                // A missing value makes this unboxing throw; the catch logs it and skips the row.
                // Zero totals are left out, while the -1 placeholder is kept.
                long total = contentValues.getAsLong("background_mobile");
                if (total == 0) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("processName", contentValues.getAsString("process_name"));
                jsonObject.put("backgroundMobileTotal", total);
                jsonObject.put("upTotal", contentValues.getAsLong("up"));
                jsonObject.put("downTotal", contentValues.getAsLong("down"));
                jsonArray.put(jsonObject);
            } catch (Throwable t) {
                Logger.getInstance().logThrowable(getTag(), t);
            }
        }

        // The JSON text is dispatched even when it is empty, but the method returns null rather
        // than an empty array.
        trafficService.dispatch(jsonArray.toString(), getTag() + " fetchTraceForReport" + "bgStartTime" + predate);
        return jsonArray.length() > 0 ? jsonArray : null;
    }

    @Override
    public void setActive(boolean active) {
        // Activating subscribes this trace to traffic records and reloads bgStartTime from
        // storage, defaulting to 0. Deactivating unsubscribes and leaves bgStartTime unchanged.
        super.setActive(active);
        if (active) {
            TrafficListenerProxy.getInstance().addListener(this);
            bgStartTime = CIPStorageCenter.instance(Metrics.getInstance().getContext(),
                    "metrics_bg_sys_traffic_new").getLong("bg_time", 0);
        } else {
            TrafficListenerProxy.getInstance().removeListener(this);
        }
        Logger.getInstance().debug(TAG, "setEnable name:", getTag(), "，enable: ", active);
    }

    /**
     * 延迟注册下载完成广播接收器
     */
    private void registerDownloadReceiver() {
        // Runs on the traffic manager's executor after a delay of 8000. The receiver is tagged
        // with source downloadManager, and any exception while registering it is caught and
        // dropped.
        MetricsTrafficManager.executor.scheduleDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadReceiver receiver = new DownloadReceiver();
                    receiver.setSource("downloadManager");
                    Metrics.getInstance().getContext().registerReceiver(receiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
                } catch (Throwable t) {
                }
            }
        }, 8000, "registerBgDownloadReceiver");
    }
}
