package com.sankuai.saas.framework.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.framework.bundle.model.BundleInfo;
import com.sankuai.saas.framework.condition.ConditionInfo;
import com.sankuai.saas.framework.route.model.RouteInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * the json parser tool class
 */
public final class JsonParser {
    private static final String TAG = "JsonParser";

    /**
     * Throwing here also blocks instantiation through reflection, not only from other classes.
     */
    private JsonParser() {
        throw new IllegalStateException("shouldn't init instance");
    }

    /**
     * The result is always a new object, and either argument may be null, so two nulls give an
     * empty object. Keys from second overwrite equal keys from first. Values are copied by
     * reference.
     */
    @NonNull
    public static JSONObject mergeJson(@Nullable final JSONObject first,
                                       @Nullable final JSONObject second) {
        JSONObject ret = new JSONObject();
        if (first != null) {
            ret.putAll(first);
        }
        if (second != null) {
            ret.putAll(second);
        }
        return ret;
    }

    @NonNull
    public static List<BundleInfo> parseBundleInfos(@Nullable final String serverBundles,
                                                    @Nullable final String globalExtra) {
        // A null, empty or malformed bundle string ends here with an immutable empty list. Only
        // the non-empty path returns a mutable ArrayList.
        JSONArray rawBundles = parseJsonArray(serverBundles);
        if (rawBundles == null || rawBundles.isEmpty()) {
            return Collections.emptyList();
        }
        JSONObject global = parseJsonObject(globalExtra);
        List<BundleInfo> ret = new ArrayList<>();
        for (int i = 0; i < rawBundles.size(); i++) {
            JSONObject bundleJson = rawBundles.getJSONObject(i);
            // Each bundle gets its own merged extra with the global extra as the base, so the
            // bundle's own keys win. For example, global {"a":1,"b":1} with bundle extra {"b":2}
            // gives {"a":1,"b":2}.
            BundleInfo.Builder builder = new BundleInfo.Builder()
                .setName(bundleJson.getString("name"))
                .setVersion(bundleJson.getString("version"), "1.0")
                .setActivatorClz(bundleJson.getString("activatorClz"))
                .setMultiProcess(bundleJson.getString("multiProcess"))
                .setExtra(JsonParser.mergeJson(global, bundleJson.getJSONObject("extra")));
            // The type is only set when the key is present, so an absent key leaves the builder's
            // default instead of the 0 that getIntValue returns for a missing key.
            if (bundleJson.containsKey("type")) {
                builder.setType(bundleJson.getIntValue("type"));
            }
            BundleInfo bundle = builder.build();
            ret.add(bundle);
        }
        return ret;
    }

    /**
     * This is used to parse the json array condition config
     * to build condition list. Each condition json holds the props: "sync" (required),
     * "uri", "targetClz", "method" and "dependencies".
     *
     * @param serverConditions the conditions json array
     * @param targets          the target field where contains the parse conditions
     */
    public static void parseConditions(@Nullable final JSONArray serverConditions,
                                       @NonNull final List<ConditionInfo> targets) {
        // A missing "sync" throws part way through the array, and conditions parsed before the
        // failing entry stay in targets.
        if (serverConditions == null || serverConditions.isEmpty()) {
            return;
        }
        for (int i = 0; i < serverConditions.size(); i++) {
            JSONObject condition = serverConditions.getJSONObject(i);
            Preconditions.checkStateWithMessage(condition.containsKey("sync"),
                "the condition must have sync prop");
            targets.add(new ConditionInfo.Builder()
                .setSync(condition.getBoolean("sync"))
                .setUri(condition.getString("uri"))
                .setTargetClz(condition.getString("targetClz"))
                .setMethod(condition.getString("method"))
                .setDependencies(parseDependencies(condition.getJSONArray("dependencies")))
                .build());
        }
    }

    /**
     * parse the dependencies from the json array dependencies
     */
    @Nullable
    private static List<String> parseDependencies(@Nullable final JSONArray dependencies) {
        // This returns null rather than an empty list for a missing or empty array. Elements are
        // read with getString, so non-string items are turned into text.
        if (dependencies == null || dependencies.isEmpty()) {
            return null;
        }
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < dependencies.size(); i++) {
            ret.add(dependencies.getString(i));
        }
        return ret;
    }

    /**
     * parse json string to json array
     *
     * @param jsonStr the json string
     * @return the parsed json array
     */
    @Nullable
    public static JSONArray parseJsonArray(final String jsonStr) {
        // Null, empty and malformed input all give null. Parse errors are logged, never thrown.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = JSON.parseArray(jsonStr);
        } catch (Exception e) {
            BundleLog.logException(TAG, "parse json array fail", e);
        }
        return jsonArray;
    }

    /**
     * parse json string to json object
     *
     * @param jsonStr the json string
     * @return the parsed json object
     */
    @Nullable
    public static JSONObject parseJsonObject(final String jsonStr) {
        // This has the same contract as parseJsonArray: null, empty and unparsable text give null,
        // and the failure is only logged.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(jsonStr);
        } catch (Exception e) {
            BundleLog.logException(TAG, "parse json obj fail", e);
        }
        return jsonObject;
    }

    /**
     * This is used to parse the json array route config
     * to build route list. Each route json holds the props: "matchType" (2 uses "uri",
     * 1 uses "uriPattern"), "targetClz", "method", "priority" and "dependencies".
     *
     * @param serverRoutes the routes json array
     * @param targets      the target field where contains the parse routes
     * @param type         the target type
     */
    public static void parseRoutes(@Nullable final JSONArray serverRoutes,
                                   @NonNull final List<RouteInfo> targets, final int type) {
        if (serverRoutes == null || serverRoutes.isEmpty()) {
            return;
        }
        for (int i = 0; i < serverRoutes.size(); i++) {
            JSONObject route = serverRoutes.getJSONObject(i);
            // getIntValue yields 0 for a missing "matchType", which reaches the illegal branch and
            // throws. Routes added before that entry remain in targets.
            int matchType = route.getIntValue("matchType");
            RouteInfo.Builder builder = new RouteInfo.Builder();
            builder.setTargetType(type).setMatchType(matchType);
            if (matchType == 2) {
                builder.setUriMatch(route.getString("uri"));
            } else if (matchType == 1) {
                builder.setPattern(route.getString("uriPattern"));
            } else {
                throw new IllegalArgumentException(
                    "the route match type is illegal, the match type is " + matchType);
            }
            // A missing "priority" is read as 0, and missing or empty "dependencies" become null
            // conditions.
            targets.add(builder.setTargetClz(route.getString("targetClz"))
                .setTargetMethod(route.getString("method"))
                .setPriority(route.getIntValue("priority"))
                .setConditions(parseDependencies(route.getJSONArray("dependencies")))
                .build());
        }
    }
}
