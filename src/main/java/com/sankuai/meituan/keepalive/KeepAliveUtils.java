/*
 * Static helpers shared by the keep-alive services: they forward log lines and errors to the
 * callback held by KeepAliveManager, read feature switches from its config and strategy with fixed
 * defaults when either is absent, and run job callbacks. The second half deduplicates push
 * messages: the JSON's msgUnionID is checked against a string set stored in SharedPreferences as
 * "id::millis" entries, new ids are added, entries older than the configured expiry are dropped,
 * and the set is written back only when it changed. The dedup methods are synchronized on the
 * class, so each load-check-store cycle runs one at a time within the process.
 */
package com.sankuai.meituan.keepalive;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.locate.MasterLocator;
import com.sankuai.meituan.keepalive.util.TopAppUtil;
import com.sankuai.meituan.keepalive.wrapper.IKeepAliveCallback;
import com.sankuai.meituan.keepalive.wrapper.IKeepAliveConfig;
import com.sankuai.meituan.keepalive.wrapper.ILogKeepAliveCallback;
import com.sankuai.meituan.keepalive.wrapper.KeepAliveStrategy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class KeepAliveUtils {

    /**
     * Source-only marker for the push-source parameter; it lists no allowed values, so the
     * compiler does not restrict callers to the three push-type constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushType {
    }

    public static final String TAG = "KeepAliveUtils";


    // 已处理消息列表的key，元素格式为 msgUnionID::时间戳
    private static final String MESSAGE_LIST_KEY = "msg_list";

    /**
     * Push-source codes, passed as the first argument of the action_push_message log and shown in
     * the text log of isAlreadyReceived.
     */
    public static final String SHARK_PUSH_TYPE = "2";
    public static final String IM_PUSH_TYPE = "3";
    public static final String BUSINESS_PUSH_TYPE = "1";

    /**
     * Third argument of the action_push_message log: "1" when the msgUnionID was not yet in the
     * stored set, "0" when it was.
     */
    public static final String MESSAGE_NEW = "1";
    public static final String MESSAGE_EXISTS = "0";

    /**
     * Every log helper drops its message silently when no callback is registered with
     * KeepAliveManager.
     */
    public static void logMessage(String message) {
        IKeepAliveCallback callback = KeepAliveManager.getInstance().getCallback();
        if (callback != null) {
            callback.onMessage(TAG, message);
        }
    }

    public static void logMessageWithTag(String tag, String message) {
        IKeepAliveCallback callback = KeepAliveManager.getInstance().getCallback();
        if (callback != null) {
            callback.onMessage(tag, message);
        }
    }

    public static void logError(Throwable tr) {
        logErrorWithTag(TAG, tr);
    }

    public static void logErrorWithTag(String tag, Throwable tr) {
        IKeepAliveCallback callback = KeepAliveManager.getInstance().getCallback();
        if (callback != null) {
            callback.onError(tag, tr);
        }
    }

    /**
     * The args reach the callback only if it implements ILogKeepAliveCallback; a plain
     * IKeepAliveCallback receives nothing, not even a text fallback.
     */
    public static void logWithArgs(String tag, String... args) {
        IKeepAliveCallback callback = KeepAliveManager.getInstance().getCallback();
        if (callback != null && callback instanceof ILogKeepAliveCallback) {
            ILogKeepAliveCallback ilogKeepAliveCallback = (ILogKeepAliveCallback) callback;
            ilogKeepAliveCallback.onLog(tag, args);
        }
    }

    /**
     * 判断当前应用是否在前台
     */
    public static boolean isAppInForeground() {
        return TopAppUtil.isOnTopApp();
    }

    /**
     * 保活总开关，默认开启
     */
    public static boolean isKeepAliveEnabled() {
        // With no config the switch reads true, which also makes the error handlers in doJob and
        // JobManager log instead of rethrow.
        IKeepAliveConfig config = KeepAliveManager.getInstance().getConfig();
        return config == null ? true : config.isKeepAliveEnabled();
    }

    /**
     * 轮询开关，默认开启
     */
    public static boolean isPollingEnabled() {
        IKeepAliveConfig config = KeepAliveManager.getInstance().getConfig();
        return config == null ? true : config.isPollingEnabled();
    }

    public static String getConfigKey() {
        IKeepAliveConfig config = KeepAliveManager.getInstance().getConfig();
        return config == null ? "" : config.getConfigKey();
    }

    public static String getConfigName() {
        IKeepAliveConfig config = KeepAliveManager.getInstance().getConfig();
        return config == null ? "" : config.getConfigName();
    }


    /**
     * Strategy switches default the other way from the config switches: with no strategy each of
     * them reads false and the locator reads null.
     */
    public static boolean isStrategyEnabled() {
        KeepAliveStrategy strategy = KeepAliveManager.getInstance().getStrategy();
        return strategy == null ? false : strategy.isEnabled();
    }

    /**
     * Backed by the strategy's wakeup flag; JobServiceCompat reads it as its polling switch, and
     * JobManager.stopAllJobs uses it to decide whether to cancel the wake-up job.
     */
    public static boolean isStrategyAlarmEnabled() {
        KeepAliveStrategy strategy = KeepAliveManager.getInstance().getStrategy();
        return strategy == null ? false : strategy.isWakeupEnabled();
    }

    public static boolean isStrategyLocationEnabled() {
        KeepAliveStrategy strategy = KeepAliveManager.getInstance().getStrategy();
        return strategy == null ? false : strategy.isNotificationEnabled();
    }

    public static MasterLocator getStrategyLocator() {
        KeepAliveStrategy strategy = KeepAliveManager.getInstance().getStrategy();
        return strategy == null ? null : strategy.getLocator();
    }

    /**
     * 回调，处理具体任务
     *
     * @param jobId    任务id
     * @param interval 任务间隔
     */
    public static void doJob(int jobId, long interval) {
        IKeepAliveCallback callback = KeepAliveManager.getInstance().getCallback();
        if (callback != null) {
            // With no callback the job is skipped. A callback exception is logged and swallowed
            // while keep-alive is enabled, including when no config is set; once the switch is off
            // it propagates to the service that fired the job.
            try {
                callback.onAlarm(jobId, interval);
            } catch (Exception e) {
                if (isKeepAliveEnabled()) {
                    KeepAliveUtils.logError(e);
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * 获取已经处理的消息列表
     */
    @NonNull
    private static Set<String> loadMessageSet(Context context) {
        // Requires a config, because getConfig() is dereferenced without a check;
        // isAlreadyReceived rules out null before calling. The preferences file is named by the
        // config, so a different name starts with an empty history.
        SharedPreferences sharedPreferences = context.getSharedPreferences(KeepAliveManager.getInstance().getConfig().getSharedPreferencesName(), Context.MODE_PRIVATE);
        Set<String> messageSet = sharedPreferences.getStringSet(MESSAGE_LIST_KEY, null);
        // 返回副本，SharedPreferences返回的集合不能直接修改
        return messageSet == null ? new HashSet<>() : new HashSet<>(messageSet);
    }

    /**
     * 判断是否已经处理过该消息
     */
    private static boolean containsPrefix(@NonNull Set<String> set, String msgUnionID) {
        // Matching on the id plus the "::" separator keeps id "12" from matching the stored entry
        // "123::...". The scan is linear in the set size, which the expiry pruning keeps bounded.
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().startsWith(msgUnionID + "::")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除已经过期的消息
     */
    private static boolean removeExpiredMessages(@NonNull Set<String> set, long minuteIn) {
        // minuteIn is used as milliseconds; the caller converts minutes first. For example a
        // 30-minute expiry arrives as 1800000; at now = 10000000 the cut-off is 8200000, so
        // "abc::8000000" is removed and "abc::9000000" stays.
        long outTime = System.currentTimeMillis() - minuteIn;
        Iterator<String> iterator = set.iterator();
        boolean haveChange = false;
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // An entry without a "::" part or with a non-numeric timestamp throws here and is
                // kept, so it is never pruned.
                long timeStamp = Long.parseLong(key.split("::")[1]);
                if (timeStamp < outTime) {
                    iterator.remove();
                    haveChange = true;
                }
            } catch (Exception ignore) {
            }
        }
        return haveChange;
    }

    /**
     * 消息是否已经处理  - Shark消息
     *
     * @param context  application context.
     * @param pushData Shark push data.
     * @return false:消息没处理  true:消息已经处理过
     */
    public static synchronized boolean isAlreadyReceivedFromShark(Context context, String pushData) {
        // The three public entry points differ only in the logged source label and the push-type
        // code they pass on; each logs the raw pushData before checking it.
        logMessageWithTag("push_received", "Push from Shark.pushData: " + pushData);
        return isAlreadyReceived(context, pushData, SHARK_PUSH_TYPE);
    }

    /**
     * 消息是否已经处理  - IM消息
     *
     * @param context  application context.
     * @param pushData im push pushData.
     * @return false:消息没处理  true:消息已经处理过
     */
    public static synchronized boolean isAlreadyReceivedFromIm(Context context, String pushData) {
        logMessageWithTag("push_received", "Push from IM.pushData: " + pushData);
        return isAlreadyReceived(context, pushData, IM_PUSH_TYPE);
    }

    /**
     * 消息是否已经处理  - 业务给的pushData
     *
     * @return false:消息没处理  true:消息已经处理过
     */
    public static synchronized boolean isAlreadyReceivedFromBusiness(Context context, String pushData) {
        logMessageWithTag("push_received", "Push from Business.pushData: " + pushData);
        return isAlreadyReceived(context, pushData, BUSINESS_PUSH_TYPE);
    }

    /**
     * 判断消息是否已经处理
     *
     * @param context  application context.
     * @param pushData push data or im push data.
     * @return false:没处理  true:处理过
     */
    private static synchronized boolean isAlreadyReceived(Context context, String pushData, @PushType String from) {

        // Every early exit and every JSON failure below returns false, so the message is treated
        // as new and gets processed; only a msgUnionID already in the stored set returns true.
        IKeepAliveConfig keepAliveConfig = KeepAliveManager.getInstance().getConfig();
        if (keepAliveConfig == null) {
            logMessageWithTag(TAG, "isAlreadyReceived keepAliveConfig is null");
            return false;
        }
        // 开关
        if (!keepAliveConfig.isDuplicateCheckEnabled()) {
            // 开关没打开，不用做重复push的处理
            return false;
        }
        if (pushData == null || context == null) {
            logMessageWithTag(TAG, "isAlreadyReceived pushData or context is null");
            return false;
        }
        boolean exist = false;
        try {
            JSONObject jsonObject = new JSONObject(pushData);
            // optString yields an empty string when the key is missing, which the next check
            // treats like an absent id.
            String msgUnionID = jsonObject.optString("msgUnionID");
            if (TextUtils.isEmpty(msgUnionID)) {
                logMessageWithTag(TAG, "isAlreadyReceived msgUnionID isEmpty");
                return false;
            }
            String configName = keepAliveConfig.getSharedPreferencesName();
            Set<String> messageSet = loadMessageSet(context);
            if (!containsPrefix(messageSet, msgUnionID)) {
                exist = false;
                // A new id is stamped with the current time, and that first-seen time is never
                // refreshed, so a repeated id expires relative to its first arrival, not its
                // latest.
                messageSet.add(msgUnionID + "::" + System.currentTimeMillis());
                logMessageWithTag("push_received", "Push from : " + from + " message is new ,msgUnionID is  " + msgUnionID);
                logWithArgs("action_push_message", from, msgUnionID, MESSAGE_NEW);
            } else {
                exist = true;
                logWithArgs("action_push_message", from, msgUnionID, MESSAGE_EXISTS);
                logMessageWithTag("push_received", "Push from : " + from + " message is exist ,msgUnionID is  " + msgUnionID);
            }
            // Pruning runs after the add, so the entry just stamped with the current time survives
            // any non-negative expiry; with a zero expiry only entries from earlier milliseconds
            // go.
            boolean removeExpired = removeExpiredMessages(messageSet, TimeUnit.MINUTES.toMillis(keepAliveConfig.getMessageExpireMinutes()));

            // A duplicate with nothing expired skips the write. apply() updates the in-memory
            // preferences at once and writes to disk in the background, so the next check within
            // the process already sees the new entry.
            if (!exist || removeExpired) {
                // 保存到sp
                SharedPreferences.Editor editor = context.getSharedPreferences(configName, Context.MODE_PRIVATE).edit();
                editor.putStringSet(MESSAGE_LIST_KEY, messageSet).apply();
            }
            logMessageWithTag(TAG, "isAlreadyReceived exist:" + exist + " msgUnionID:" + msgUnionID);
            return exist;
        } catch (JSONException e) {
            KeepAliveUtils.logErrorWithTag(TAG, e);
        }
        return false;
    }

    /**
     * Returns null instead of throwing, for example when data is null.
     */
    public static String toUtf8String(byte[] data) {
        try {
            return new String(data, "utf-8");
        } catch (Exception e) {

        }
        return null;
    }

}
