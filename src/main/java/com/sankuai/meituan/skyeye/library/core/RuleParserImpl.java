/*
 * Parses the skyeye JSON config into per-type rules, a URL blacklist and an interval, then answers
 * whether a report type may be sent and whether a URL is blocked. The constructor parses once, and
 * updateRules can be called again later. Each collection is built aside and then assigned whole
 * through a volatile field, so readers never see a partly filled map or list.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The report rules of the skyeye config (its Horn key), a JSON object:
 * {"interval": seconds, "urlBlackList": [url parts], "rules": {type: {"normal": bool, "abnormal": bool,
 * "versions": [app versions], "excludePages": [pages]}}}. A type without a rule does not match.
 */
class RuleParserImpl implements IRuleParser {

    /**
     * Both flags default to true, and an empty versions list means the rule holds for every app
     * version.
     */
    private static class Rule {
        boolean normal = true;
        boolean abnormal = true;
        final List<String> versions = new ArrayList<>();
        final List<String> excludePages = new ArrayList<>();
    }

    private final String version;
    private volatile Map<String, Rule> rules = new HashMap<>();
    private volatile List<String> urlBlackList = new ArrayList<>();
    private volatile int configValue;

    RuleParserImpl(String version, String config) {
        this.version = version;
        updateRules(config);
    }

    /**
     * An empty or malformed config keeps the rules in force.
     */
    void updateRules(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(config);
            // The new values are published only after the whole config has parsed. If a rule entry
            // is not an object, getJSONObject throws, and the old rules stay in force.
            Map<String, Rule> newRules = new HashMap<>();
            JSONObject ruleJson = json.optJSONObject("rules");
            if (ruleJson != null) {
                JSONArray names = ruleJson.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    String name = names.getString(i);
                    JSONObject item = ruleJson.getJSONObject(name);
                    Rule rule = new Rule();
                    rule.normal = item.optBoolean("normal", true);
                    rule.abnormal = item.optBoolean("abnormal", true);
                    addAll(rule.versions, item.optJSONArray("versions"));
                    addAll(rule.excludePages, item.optJSONArray("excludePages"));
                    newRules.put(name, rule);
                }
            }
            List<String> newBlackList = new ArrayList<>();
            addAll(newBlackList, json.optJSONArray("urlBlackList"));
            rules = newRules;
            urlBlackList = newBlackList;
            // A missing interval gives 0.
            configValue = json.optInt("interval", 0);
        } catch (Exception e) {
            if (SkyeyeCenter.debug) {
                System.out.println("Bussiness-Monitor:RuleParse:error:" + e);
            }
        }
    }

    private static void addAll(List<String> list, JSONArray array) {
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
    }

    @Override
    public boolean matchRule(String type, String moment, boolean isNormalShow) {
        Rule rule = rules.get(type);
        // For example, with isNormalShow true and "normal": false, the type does not match even if
        // abnormal reports are on.
        if (rule == null || !(isNormalShow ? rule.normal : rule.abnormal)) {
            return false;
        }
        // With "versions": ["1.0"], an app on version 2.0 is refused.
        if (!rule.versions.isEmpty() && !rule.versions.contains(version)) {
            return false;
        }
        // A null moment skips the page exclusion check.
        return moment == null || !rule.excludePages.contains(moment);
    }

    int getConfigValue() {
        return configValue;
    }

    boolean isUrlAllowed(String url) {
        for (String part : urlBlackList) {
            if (!TextUtils.isEmpty(part) && url.contains(part)) {
                return false;
            }
        }
        return true;
    }
}
