/*
 * Holds process-wide switches, page whitelists and per-task page blacklists for important (T4) and
 * secondary tasks, all filled from one JSON config string by parseHornConfig. Each parse builds
 * new sets and maps locally and then replaces the static volatile fields whole, so a reader sees
 * either the old collection or the new one. isBlacklisted reads the parsed per-task map and
 * matches the current page by exact class name or by URI prefix through startsWithAnyPrefix. Until
 * a config is parsed, both T4 modes are enabled with empty whitelists and no task is blacklisted.
 */
package com.meituan.android.aurora;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuroraConfig {

    static final String CHANNEL_KEY = "aurora_channel";
    static final String MAIN_LOOPER_KEY = "mainlooper";
    static final String HORN_CONFIG_KEY = "horn_config";

    // 重要任务的空闲时机支持动态启用/禁用, 同时限定只在白名单 page 里启用
    static volatile boolean t4IdleTaskEnable = true;
    static volatile Set<String> t4IdleTaskWhitelist = Collections.emptySet();
    /**
     * Unlike the switches above, this field is not volatile and starts as NOT_STARTED.
     */
    static T4IdleTaskExe t4IdleTaskExe = T4IdleTaskExe.NOT_STARTED;
    enum  T4IdleTaskExe {
        NOT_STARTED, IDLE_EXE, NO_EXE
    }

    // 重要任务的 batch 执行支持动态启用/禁用, 同时限定只在白名单 page 里启用
    static volatile boolean t4BatchTaskEnable = true;
    static volatile Set<String> t4BatchTaskWhitelist = Collections.emptySet();
    static T4BatchTaskExe t4BatchTaskExe = T4BatchTaskExe.NOT_STARTED;
    enum  T4BatchTaskExe {
        NOT_STARTED, BATCH_EXE, IDLE_EXE
    }

    // 次要任务在特定页面内执行时, 可以通过黑名单规避
    static volatile boolean secondaryTaskBlacklistEnable = false;

    /**
     * Keyed by task name; it stays empty until a parse finds a "secondary_task_2_blacklist"
     * object.
     */
    private static volatile Map<String, TaskBlacklist> secondaryTask2Blacklist = Collections.emptyMap();
    /**
     * classSet holds page class names matched exactly; uriSet holds URI prefixes.
     */
    private static class TaskBlacklist {
        Set<String> classSet;
        Set<String> uriSet;
        @
        Override
        public String toString() {
            return "TaskBlacklist{" +
                    "classSet=" + classSet +
                    ", uriSet=" + uriSet +
                    '}';
        }
    }

    /**
     * This base implementation always reports false.
     */
    public boolean isEnabled() {
        return false;
    }
    
    @NonNull
    private static Set<String> parseStringSet(@Nullable JSONArray jsonArray) {
        // Null and empty arrays both yield the shared immutable empty set rather than a new
        // HashSet.
        if (jsonArray == null || jsonArray.length() == 0) {
            return Collections.emptySet();
        }
        Set<String> stringSet = new HashSet<>();
        // If reading an element throws, the strings added before it are kept and the rest are
        // dropped.
        try {
            for (int j = 0; j < jsonArray.length(); j++){
                stringSet.add(jsonArray.getString(j));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringSet;
    }

    static void parseHornConfig(@NonNull String fromHorn) {
        if(AuroraAnchorsRuntime.isDebug()) {
            System.out.println("AuroraLogger>>>fromHorn:" + fromHorn);
        }
        // An empty string returns early and keeps every previously parsed value.
        if (TextUtils.isEmpty(fromHorn)) {
            return;
        }
        try {
            JSONObject rootHornJson = new JSONObject(fromHorn);

            JSONObject t4BatchTaskJSON = rootHornJson.optJSONObject("t4_batch_task_v1");
            // If the object is missing, the old values stay; if it is present without "enable" or
            // "whitelist", they reset to true and an empty set.
            if (t4BatchTaskJSON != null) {
                t4BatchTaskEnable = t4BatchTaskJSON.optBoolean("enable", true);
                t4BatchTaskWhitelist = parseStringSet(t4BatchTaskJSON.optJSONArray("whitelist"));
            }

            JSONObject t4IdleTaskJSON = rootHornJson.optJSONObject("t4_idle_task");
            if (t4IdleTaskJSON != null) {
                t4IdleTaskEnable = t4IdleTaskJSON.optBoolean("enable", true);
                t4IdleTaskWhitelist = parseStringSet(t4IdleTaskJSON.optJSONArray("whitelist"));
            }

            // optBoolean defaults to false, so a config that omits this key turns the blacklist
            // switch off on every parse.
            secondaryTaskBlacklistEnable = rootHornJson.optBoolean("secondary_task_blacklist_enable");
            JSONObject secondaryTaskJSON = rootHornJson.optJSONObject("secondary_task_2_blacklist");
            if (secondaryTaskJSON != null && secondaryTaskJSON.keys() != null) {
                Map<String, TaskBlacklist> temp = new HashMap<>();
                Iterator<String> keyIter = secondaryTaskJSON.keys();
                while (keyIter.hasNext()){
                    String key = keyIter.next();
                    // A key whose value is not an object gives null here, and the resulting
                    // exception is caught below before the map is swapped.
                    JSONObject value = secondaryTaskJSON.optJSONObject(key);
                    TaskBlacklist tbl = new TaskBlacklist();
                    tbl.classSet = parseStringSet(value.optJSONArray("class"));
                    tbl.uriSet = parseStringSet(value.optJSONArray("uri"));
                    temp.put(key, tbl);
                }
                // The old map is replaced only once every entry has been built.
                secondaryTask2Blacklist = temp;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        if(AuroraAnchorsRuntime.isDebug()) {
            String log = "AuroraLogger>>>" +
                    "t4BatchTaskEnable:" + t4BatchTaskEnable +
                    ", t4BatchTaskWhitelist:" + t4BatchTaskWhitelist +
                    ", t4IdleTaskEnable:" + t4IdleTaskEnable +
                    ", t4IdleTaskWhitelist:" + t4IdleTaskWhitelist +
                    ", secondaryTaskBlacklistEnable:" + secondaryTaskBlacklistEnable +
                    ", secondaryTask2Blacklist:" + secondaryTask2Blacklist;
            System.out.println(log);
        }

    }

    static boolean startsWithAnyPrefix(String src, Set<String> prefixSet) {
        if (TextUtils.isEmpty(src) || prefixSet == null || prefixSet.size() <= 0) {
            return false;
        }

        for (String prefix : prefixSet) {
            if (!TextUtils.isEmpty(prefix) && src.startsWith(prefix)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the task has no blacklist entry; secondaryTaskBlacklistEnable is not read
     * here.
     */
    static boolean isBlacklisted(@
            NonNull String curPageClassName, @
            Nullable String curPageUri, @
            NonNull String taskName) {
        TaskBlacklist taskBlacklist = secondaryTask2Blacklist.get(taskName);
        if (taskBlacklist == null) {
            return false;
        }
        boolean isBlackList;
        // For the two search pages, a class or URI match counts only if the AB tester enables it;
        // otherwise the result is false.
        if (TextUtils.equals("com.sankuai.meituan.search.home.SearchActivity", curPageClassName) ||
                TextUtils.equals("com.sankuai.meituan.search.result.SearchResultActivity", curPageClassName)) {
            // 搜索页命中黑名单时, 是否生效由 AB 实验决定
            isBlackList = taskBlacklist.classSet.contains(curPageClassName) || startsWithAnyPrefix(curPageUri, taskBlacklist.uriSet);
            if (isBlackList) {
                return AuroraAbTester.getInstance().isSearchPageBlacklistEnabled();
            }
        } else {
            if (taskBlacklist.classSet.contains(curPageClassName)) {
                return true;
            }
            if (startsWithAnyPrefix(curPageUri, taskBlacklist.uriSet)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats null and size zero the same.
     */
    static <T> boolean isCollectionEmpty(Collection<T> c) {
        return c == null || c.size() == 0;
    }

}
