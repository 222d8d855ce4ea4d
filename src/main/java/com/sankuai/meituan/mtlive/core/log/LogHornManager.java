/*
 * Keeps process-wide log settings for the TX and KS paths in a lazily created singleton: output
 * and report levels, report and push switches, and four string lists used for substring filtering.
 * addChangeListener subscribes to the MTLive_Log_Config entry through Horn; each delivery runs
 * updateConfig, which resets the lists and push switches and refills them from the JSON payload,
 * then notifies the listener. The match methods and getters read the state without taking the lock
 * that the synchronized updateConfig holds while rewriting it.
 */
package com.sankuai.meituan.mtlive.core.log;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.mtlive.core.utils.ExceptionUitl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogHornManager {

    public static final String ksLogConfigKey = "KS_Log_Config";
    public static final String txLogConfigKey = "TX_Log_Config";

    private static final String pullLogFilterListKsKey = "Pull_Log_Filter_List_KS";
    private static final String pullLogFilterBlackListKsKey = "Pull_Log_Filter_BlackList_KS";

    private static final String enableReportLoganKey = "enableReportLogan";
    private static final String reportLogLevelKey = "reportLogLevel";
    private static final String outputLogLevelKey = "outputLogLevel";


    private static final String logTag = "LogHornManager";

    private static volatile LogHornManager instance;

    /**
     * These initial levels apply until the first payload; a config object lacking a level key sets
     * that level to 0 through optInt, e.g. TX_Log_Config without reportLogLevel turns
     * txReportLogLevel from 2 into 0.
     */
    private int txOutputLogLevel = 0;
    private int ksOutputLogLevel = 0;
    private int txReportLogLevel = 2;
    private int ksReportLogLevel = 1;
    private boolean txEnableReportLogan;
    private boolean ksEnableReportLogan;

    private boolean txEnableLogPush;
    private boolean ksEnableLogPush;

    /**
     * Copy-on-write lists let the match methods iterate without locking; a reader running during
     * updateConfig can see a list cleared or only partly refilled.
     */
    private List<String> blackListStrings = new CopyOnWriteArrayList<>();
    private List<String> txModuleLogPushList = new CopyOnWriteArrayList<>();
    private List<String> pullLogFilterList = new CopyOnWriteArrayList<>();
    private List<String> pullLogFilterBlackList = new CopyOnWriteArrayList<>();

    private LogHornManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to threads
     * that skip the synchronized block.
     */
    public static LogHornManager getInstance() {
        if (instance == null) {
            synchronized (LogHornManager.class) {
                if (instance == null) {
                    instance = new LogHornManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true to mean the log is blocked: empty logs count as blocked, an empty black list
     * blocks nothing, and otherwise any non-null entry found as a substring blocks it, e.g. entry
     * "seek" blocks "on seek done".
     */
    public boolean matchesPullLogBlackList(String log) {
        if (TextUtils.isEmpty(log)) {
            return true;
        }
        if (CollectionUtils.isEmpty(pullLogFilterBlackList)) {
            return false;
        }
        try {
            for (String item : pullLogFilterBlackList) {
                if (item != null && log.contains(item)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ExceptionUitl.reportThrowable(e);
        }

        return false;

    }

    /**
     * Defaults are the reverse of the black list: empty logs never pass, an empty filter list lets
     * every non-empty log pass, and otherwise a log passes only if some entry is a substring of
     * it.
     */
    public boolean matchesPullLogFilterList(String log) {
        if (TextUtils.isEmpty(log)) {
            return false;
        }
        if (CollectionUtils.isEmpty(pullLogFilterList)) {
            return true;
        }
        try {
            for (String item : pullLogFilterList) {
                if (item != null && log.contains(item)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ExceptionUitl.reportThrowable(e);
        }
        return false;
    }

    /**
     * Returns true when the content may be pushed: empty content is refused, content containing
     * any non-null list entry is refused, and with an empty list every non-empty content is
     * allowed.
     */
    public boolean isAllowedByPushBlackList(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            if (blackListStrings != null && blackListStrings.size() > 0) {
                for (String item : blackListStrings) {
                    if (item != null && content.contains(item)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * An empty module list accepts everything, null content included; otherwise the content must
     * contain one of the listed module strings.
     */
    public boolean matchesTxModulePush(String content) {
        try {
            if (txModuleLogPushList == null || txModuleLogPushList.size() == 0) {
                return true;
            }
            for (String item : txModuleLogPushList) {
                if (item != null && content.contains(item)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Clearing the lists and push switches first makes them reflect only this payload, so a key
     * dropped from the config turns its filter off; levels are not reset and keep their last
     * values when not read again.
     */
    public synchronized void updateConfig(boolean result, String obj) {
        //初始化参数
        txEnableLogPush = false;
        ksEnableLogPush = false;
        txModuleLogPushList.clear();
        blackListStrings.clear();
        pullLogFilterList.clear();
        pullLogFilterBlackList.clear();

        // When result is false only the two report switches are turned off; the lists stay empty
        // and the levels unchanged.
        if (result) {
            JSONObject main = null;
            try {
                main = new JSONObject(obj);

                // optJSONObject returns null for a missing TX_Log_Config or KS_Log_Config, so the
                // next call throws into the catch, which turns off both report switches; levels
                // read before the throw keep their new values.
                JSONObject txConfig = main.optJSONObject(txLogConfigKey);
                txEnableReportLogan = txConfig.optBoolean(enableReportLoganKey);

                txOutputLogLevel = txConfig.optInt(outputLogLevelKey);

                txReportLogLevel = txConfig.optInt(reportLogLevelKey);


                JSONObject ksConfig = main.optJSONObject(ksLogConfigKey);
                ksEnableReportLogan = ksConfig.optBoolean(enableReportLoganKey);

                ksOutputLogLevel = ksConfig.optInt(outputLogLevelKey);

                ksReportLogLevel = ksConfig.optInt(reportLogLevelKey);
            } catch (Exception e) {
                Log.e(logTag, "ERROR = ", e);
                txEnableReportLogan = false;
                ksEnableReportLogan = false;
            }

            // Each remaining section has its own try, so a bad or missing section affects only
            // itself; if the payload did not parse, main is null and all are skipped, leaving push
            // switches false and lists empty.
            if (main != null) {
                try {
                    JSONObject txLopPushConfig = main.optJSONObject("TX_Log_Push_Config");
                    txEnableLogPush = txLopPushConfig.optBoolean("enableReportLogan", false);
                } catch (Exception e) {
                    Log.e(logTag, "ERROR = ", e);
                }
            }
            if (main != null) {
                try {
                    JSONObject ksLogPushConfig = main.optJSONObject("KS_Log_Push_Config");
                    ksEnableLogPush = ksLogPushConfig.optBoolean("enableReportLogan", false);
                } catch (Exception e) {
                    Log.e(logTag, "ERROR = ", e);
                }
            }

            if (main != null) {
                try {
                    // An exception part way through an array keeps the entries already added.
                    JSONArray bList = main.optJSONArray("Black_List_String_Log_Push_Config");
                    if (bList != null) {
                        for (int i = 0; i < bList.length(); i++) {
                            String black = bList.getString(i);
                            blackListStrings.add(black);
                        }
                    }
                } catch (Exception e) {
                    Log.e(logTag, "ERROR = ", e);
                }
            }
            if (main != null) {
                try {
                    JSONArray moduleList = main.optJSONArray("Tx_Module_Log_Push_Config");
                    if (moduleList != null) {
                        for (int i = 0; i < moduleList.length(); i++) {
                            String module = moduleList.getString(i);
                            txModuleLogPushList.add(module);
                        }
                    }
                } catch (Exception e) {
                    Log.e(logTag, "ERROR = ", e);
                }
            }

            if (main != null) {
                try {
                    JSONArray array = main.optJSONArray(pullLogFilterListKsKey);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            String item = array.getString(i);
                            if (item != null) {
                                pullLogFilterList.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionUitl.reportThrowable(e);
                }
            }

            if (main != null) {
                try {
                    JSONArray array = main.optJSONArray(pullLogFilterBlackListKsKey);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            String item = array.getString(i);
                            if (item != null) {
                                pullLogFilterBlackList.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionUitl.reportThrowable(e);
                }
            }

        } else {
            txEnableReportLogan = false;
            ksEnableReportLogan = false;
        }
    }

    /**
     * Each call registers a new Horn callback; updateConfig runs before the listener so
     * onConfigChanged sees the new values, and a null listener only skips the notification.
     */
    public void addChangeListener(final LogHornChangeListener listener) {
        Horn.accessCache("MTLive_Log_Config", new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                updateConfig(b, s);
                if (listener != null) {
                    listener.onConfigChanged();
                }
            }
        });
    }

    public int getTxOutputLogLevel() {
        return txOutputLogLevel;
    }

    public int getKsOutputLogLevel() {
        return ksOutputLogLevel;
    }

    public int getTxReportLogLevel() {
        return txReportLogLevel;
    }

    public int getKsReportLogLevel() {
        return ksReportLogLevel;
    }

    public boolean isKsLogPushEnabled() {
        return ksEnableLogPush;
    }

    public boolean isTxLogPushEnabled() {
        return txEnableLogPush;
    }

    public boolean isTxReportLoganEnabled() {
        return txEnableReportLogan;
    }

    public boolean isKsReportLoganEnabled() {
        return ksEnableReportLogan;
    }

    public interface LogHornChangeListener {
        void onConfigChanged();
    }
}
