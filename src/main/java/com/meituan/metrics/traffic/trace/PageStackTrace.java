/*
 * Keeps a newest-first list of the page action strings that the user-actions provider logs,
 * persists it per day and per process in a CIP storage namespace, and later turns the stored lists
 * into JSON for the traffic report. onSwitchChanged must run with true before anything is
 * recorded, because that call creates the listener which fills the list and registers the
 * background hook. saveTraceStorage writes the list under a key made of today's date, a fixed
 * marker and the process name. fetchTraceForReport scans the stored keys back, strips the date and
 * marker, and maps each remaining name to its list; a read-write lock guards the shared list
 * between the listener and the save.
 */
package com.meituan.metrics.traffic.trace;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.common.kitefly.CatchException;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.traffic.TrafficCipUtilInstance;
import com.meituan.metrics.traffic.TrafficDispatcher;
import com.meituan.metrics.traffic.TrafficTrace;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录用户浏览过的页面栈，并随流量数据一起上报
 */
public class PageStackTrace extends com.meituan.metrics.traffic.TrafficTrace implements AppBus.OnBackgroundListener {

    private static final String TAG = "PageStackTrace";
    private static final String pageTrafficPrefix = "metrics_page_traffic_";
    private static final String storageNamespace = "new_metrics_page_traffic";
    private static final String lastPageTrackKey = "traffic_last_page_track";
    private final Gson gson = new Gson();
    /**
     * Converts the list to and from a JSON array string through Gson; a parse failure is logged
     * and yields null instead of throwing.
     */
    private final ICIPSerializer<LinkedList<String>> serializer = new ICIPSerializer<LinkedList<String>>() {
        @Override
        public LinkedList<String> deserializeFromString(String s) {
            try {
                return gson.fromJson(s, new TypeToken<LinkedList<String>>() {
                }.getType());
            } catch (Throwable e) {
                Logger.getLogger().error(TAG, "deserializeFromString error:", getName(), e);
            }
            return null;
        }

        @Override
        public String serializeAsString(LinkedList<String> stringLinkedList) {
            return gson.toJson(stringLinkedList);
        }
    };
    private static final CatchException exceptionReporter = new CatchException(TAG, 1, 5 * 60 * 1000L);

    /**
     * 最近浏览过的页面栈，最新的在前，最多保留 100 条
     */
    private static final int maxStackSize = 100;
    /**
     * The listener takes the write lock to change pageStack, and saveTraceStorage takes the read
     * lock so a list is never serialized while it is being changed.
     */
    private final ReentrantReadWriteLock stackLock = new ReentrantReadWriteLock();
    private UserActionsProvider.OnLogActionListener actionListener;
    /**
     * Created lazily by the listener, so it stays null until the first action is logged after the
     * switch is enabled.
     */
    private LinkedList<String> pageStack;

    /**
     * 构造函数
     */
    public PageStackTrace() {
        super("pageStack");
    }

    /**
     * 去掉存储 key 中"日期 + 固定标识"的前缀
     */
    private String extractPageName(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // Keys are built as date + marker + process name, so cutting off the length of today's
        // date plus the marker leaves the process name; a key of today's date, the marker and
        // "main" gives "main". This relies on the stored date prefix having the same length as
        // today's date.
        return s.substring((TimeUtil.currentSysDate() + lastPageTrackKey).length());
    }

    /**
     * 清理本地存储的页面栈数据
     */
    @Override
    public void clearTraceStorage(String processName) {
        try {
            Context context = ContextProvider.getInstance().getContext();
            // Clears the entries for the given process in the page-stack namespace, then removes
            // storage whose names start with the page-traffic prefix.
            TrafficCipUtilInstance.getInstance().clearStorage(CIPStorageCenter.instance(context, storageNamespace, 2), processName);
            TrafficCipUtilInstance.getInstance().deleteStorageByPrefix(context, pageTrafficPrefix);
        } catch (Throwable e) {
            HashMap<String, String> map = new HashMap<>();
            map.put("methodName", "clearTraceStorage");
            Logger.getLogger().error(TAG, "clearTraceStorage error:", e);
            exceptionReporter.reportException(e, map);
        }
    }

    /**
     * 将当前页面栈持久化到本地存储
     */
    @Override
    public void saveTraceStorage() {
        if (!isEnabled()) {
            return;
        }

        CIPStorageCenter instance = CIPStorageCenter.instance(ContextProvider.getInstance().getContext(), storageNamespace, 2);
        // One entry per day and per process, so each save on the same day overwrites the previous
        // one.
        String key = TimeUtil.currentSysDate() + lastPageTrackKey + ProcessUtils.getCurrentProcessName();
        stackLock.readLock().lock();
        try {
            instance.setObject(key, pageStack, serializer);
        } finally {
            stackLock.readLock().unlock();
        }
    }

    /**
     * 读取缓存的页面栈数据，并写入到 JSONObject 中等待上报
     */
    @Override
    public Object fetchTraceForReport(String processName, TrafficDispatcher vitalData) {
        HashMap<String, LinkedList<String>> map = new HashMap<>();
        loadPageStacks(processName, ContextProvider.getInstance().getContext(), map);
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, LinkedList<String>> entry : map.entrySet()) {
            try {
                JSONArray jsonArray = new JSONArray();
                // A key ending in "null" comes from a process name that was null when the key was
                // built, since string concatenation turns null into that text; such entries, empty
                // names and empty lists are left out of the report.
                if (TextUtils.equals(entry.getKey(), "null") || TextUtils.equals(entry.getKey(), "") || entry.getValue() == null || entry.getValue().size() <= 0) {
                    continue;
                }
                for (String s : entry.getValue()) {
                    jsonArray.put(s);
                }
                jsonObject.put(entry.getKey(), jsonArray);
            } catch (Throwable e) {
                Logger.getLogger().error(TAG, "fetchTraceForReport error:", e);
                exceptionReporter.reportException(e);
            }
        }
        return jsonObject;
    }

    @Override
    public void onBackground() {
        if (!isEnabled()) {
            return;
        }
        // Records going to background as its own entry, "time tag@OnBackGround", passed through
        // the same listener so it gets the same truncation, ordering and cap.
        String s = UserActionsProvider.getInstance().getCurrentPageTag();
        String time = TimeUtil.formatTimeStamp(TimeUtil.currentTimeMillis());
        s = time + " " + s + "@OnBackGround";
        actionListener.onLogAction(s);
    }

    /**
     * 开关状态变化时调用
     *
     * @param enable true/false
     */
    @Override
    public void onSwitchChanged(boolean enable) {
        super.onSwitchChanged(enable);
        if (enable) {
            // Each action goes to the front of the list, is cut to 1024 characters, and once the
            // list holds 101 entries the oldest one at the end is dropped, so it never keeps more
            // than 100.
            actionListener = new UserActionsProvider.OnLogActionListener() {
                @Override
                public void onLogAction(String s) {
                    stackLock.writeLock().lock();
                    try {
                        if (pageStack == null) {
                            pageStack = new LinkedList<>();
                        }
                        String tempString = s;
                        if (tempString.length() > 1024) {
                            tempString = tempString.substring(0, 1024);
                        }
                        pageStack.addFirst(tempString);
                        if (pageStack.size() > maxStackSize) {
                            pageStack.removeLast();
                        }
                    } finally {
                        stackLock.writeLock().unlock();
                    }
                }
            };
            UserActionsProvider.getInstance().setOnLogActionListener(actionListener);
            AppBus.getInstance().registerBackgroundListener(this, false);
        } else {
            // Disabling only detaches the listeners; entries already in pageStack are kept and can
            // still be saved once the switch is on again.
            UserActionsProvider.getInstance().clearOnLogActionListener();
            AppBus.getInstance().unregisterBackgroundListener(this);
        }
    }

    void loadPageStacks(String key, Context context, Map<String, LinkedList<String>> map) {
        try {
            CIPStorageCenter instance = CIPStorageCenter.instance(context, storageNamespace, 2);
            Map<String, ?> all = instance.getAll(CIPStorageConfig.STORAGE_ONLY);
            for (Map.Entry entry : all.entrySet()) {
                // Only keys containing both the requested process name and the marker are read;
                // other data in the namespace is ignored.
                if (!((String) entry.getKey()).contains(key) || !((String) entry.getKey()).contains(lastPageTrackKey)) {
                    continue;
                }
                String extractPageName = extractPageName((String) entry.getKey());
                if (!TextUtils.isEmpty(extractPageName)) {
                    // A missing value is read as an empty list, which fetchTraceForReport then
                    // skips.
                    map.put(extractPageName, instance.getObject((String) entry.getKey(), serializer, new LinkedList<String>()));
                }
            }
        } catch (Exception e) {
            HashMap<String, String> exMap = new HashMap<>();
            exMap.put("methodName", "fetchPageStackForReport");
            Logger.getLogger().error(TAG, "fetchPageStackForReport error:", e);
            exceptionReporter.reportException(e, exMap);
        }
    }
}
