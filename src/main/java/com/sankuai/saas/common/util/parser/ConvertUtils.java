/*
 * Turns an Android Intent or Bundle into a JSON object in two parallel forms. parseIntentToJson
 * and bundleToOrgJson produce org.json objects, while intentToFastJson and fromBundle produce
 * fastjson ones. For an intent, the String extras are copied first and the data URI's query
 * parameters are added only for keys still missing, so a String extra beats a query parameter of
 * the same name. Each conversion is an RxJava pipeline with no scheduler, so it runs on the
 * caller's thread and the result is filled before the method returns; any error reaches an empty
 * action and is dropped. mergeJson copies the fields of one org.json object into another.
 */
package com.sankuai.saas.common.util.parser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.log.SaLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Actions;

public final class ConvertUtils {
    private ConvertUtils() {
        // Thrown so that even reflective construction cannot produce an instance of this
        // static-only class.
        throw new IllegalStateException("shouldn't init instance");
    }

    /**
     * fetch query pairs
     *
     * @param uri uri
     * @return query pair list
     */
    private static Observable<Pair<String, String>> queryParamPairList(final Uri uri) {
        // getQueryParameter returns the first decoded value for a name, so for "?a=1&a=2" only the
        // pair ("a", "1") is emitted.
        final List<Pair<String, String>> result = new ArrayList<>();
        // Throws UnsupportedOperationException for a non-hierarchical URI such as "mailto:x"; in
        // the pipelines that error ends in the empty error action, so only the extras are
        // returned.
        final Set<String> paramNames = uri.getQueryParameterNames();
        for (final String paramName : paramNames) {
            final String paramValue = uri.getQueryParameter(paramName);
            final Pair<String, String> pair = Pair.create(paramName, paramValue);
            result.add(pair);
        }
        return Observable.from(result);
    }

    /**
     * Accepts a pair only if both its name and value are non-empty and the object lacks the key,
     * so "?a=" is skipped and keys already taken from the extras are never overwritten.
     */
    private static Boolean isAbsentOrgPair(final JSONObject orgJObj, final Pair<String, String> pair) {
        final String key = pair.first;
        final String value = pair.second;
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !orgJObj.has(key);
    }

    /**
     * A failing put is logged and skipped, so one bad pair does not stop the remaining pairs.
     */
    private static void putOrgPair(final JSONObject orgJObj, final Pair<String, String> pair) {
        try {
            orgJObj.put(pair.first, pair.second);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("utils", "build org jObj fail", e);
        }
    }

    /**
     * Returns null for a null intent or an intent without data; the Utils.isNotNull filter then
     * ends the pipeline before any query is read.
     */
    private static Uri getIntentData(final Intent intent) throws Exception{
        if (intent != null) {
            return intent.getData();
        }
        return null;
    }

    @NonNull
    public static JSONObject parseIntentToJson(@Nullable final Intent intent) {
        // Extras are converted first so they take priority over query parameters: extra "id"="1"
        // with data query "?id=2&name=a" gives {"id":"1","name":"a"}.
        final Bundle bundle = intent == null ? null : intent.getExtras();
        final JSONObject result = ConvertUtils.bundleToOrgJson(bundle);
        Observable.fromCallable(() -> ConvertUtils.getIntentData(intent)).filter(Utils::isNotNull)
                .flatMap(ConvertUtils::queryParamPairList)
                .filter(it -> ConvertUtils.isAbsentOrgPair(result, it))
                .doOnNext(it -> ConvertUtils.putOrgPair(result, it))
                .subscribe(Actions.empty(), Actions.empty());
        return result;
    }

    /**
     * copy all fields of the source json into the target json
     *
     * @param fastJObj target json obj
     * @param orgJObj source json obj
     */
    private static void copyJsonFields(final JSONObject fastJObj, final JSONObject orgJObj) {
        // Overwrites any same-named key in the target; a value that fails to put is logged and the
        // loop moves on to the next key.
        final Iterator<String> keys = orgJObj.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            try {
                fastJObj.put(key, orgJObj.opt(key));
            } catch (Exception e) {
                SaLogger.debugWithThrowable("utils", "build org jObj fail", e);
            }
        }
    }

    /**
     * merge the fields of the ext json into the target json
     *
     * @param oriJObj target json
     * @param extJObj ext json
     */
    public static void mergeJson(@NonNull final JSONObject oriJObj, @Nullable final JSONObject extJObj) {
        // A null ext object is filtered out, leaving the target unchanged.
        Observable.just(extJObj)
                .filter(Utils::isNotNull)
                .doOnNext(it -> ConvertUtils.copyJsonFields(oriJObj, it))
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Bundle.getString returns null when the key holds a non-String value, so only String extras
     * reach the JSON; an int or Parcelable extra is dropped.
     */
    private static void putBundleString(final Bundle bundle, final com.alibaba.fastjson.JSONObject result, final String key) {
        final String val = bundle.getString(key);
        if (val != null) {
            result.put(key, val);
        }
    }

    private static Boolean isNonEmpty(final String key) {
        return !TextUtils.isEmpty(key);
    }

    /**
     * A null bundle yields an empty key set, so fromBundle returns an empty object instead of
     * failing.
     */
    private static Set<String> bundleKeys(final Bundle bundle) throws Exception{
        return bundle != null ? bundle.keySet() : Collections.emptySet();
    }

    @NonNull
    public static com.alibaba.fastjson.JSONObject fromBundle(final Bundle bundle) {
        // Always a new object, empty when the bundle is null or holds no String values.
        final com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
        Observable.fromCallable(() -> ConvertUtils.bundleKeys(bundle))
                .flatMap(Observable::from)
                .filter(ConvertUtils::isNonEmpty)
                .doOnNext(key -> ConvertUtils.putBundleString(bundle, result, key))
                .subscribe(Actions.empty(), Actions.empty());
        return result;
    }

    private static void putFastPair(final com.alibaba.fastjson.JSONObject fastJObj, final Pair<String, String> pair) {
        fastJObj.put(pair.first, pair.second);
    }

    /**
     * Same rule as isAbsentOrgPair, checked with containsKey on the fastjson object.
     */
    private static Boolean isAbsentPair(final com.alibaba.fastjson.JSONObject fastJObj, final Pair<String, String> pair) {
        final String key = pair.first;
        final String value = pair.second;
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !fastJObj.containsKey(key);
    }

    /**
     * Same collection as queryParamPairList, feeding the fastjson path.
     */
    private static Observable<Pair<String, String>> queryParamPairs(final Uri uri) {
        final List<Pair<String, String>> result = new ArrayList<>();
        final Set<String> paramNames = uri.getQueryParameterNames();
        for (final String paramName : paramNames) {
            final String paramValue = uri.getQueryParameter(paramName);
            final Pair<String, String> pair = Pair.create(paramName, paramValue);
            result.add(pair);
        }
        return Observable.from(result);
    }

    private static Uri getIntentDataUri(final Intent intent) throws Exception{
        if (intent != null) {
            return intent.getData();
        }
        return null;
    }

    @NonNull
    public static com.alibaba.fastjson.JSONObject intentToFastJson(@Nullable final Intent intent) {
        // Same order as parseIntentToJson: String extras first, then query pairs only for keys
        // still missing.
        final Bundle bundle = intent == null ? null : intent.getExtras();
        final com.alibaba.fastjson.JSONObject result = ConvertUtils.fromBundle(bundle);
        Observable.fromCallable(() -> ConvertUtils.getIntentDataUri(intent))
                .filter(Utils::isNotNull)
                .flatMap(ConvertUtils::queryParamPairs)
                .filter(it -> ConvertUtils.isAbsentPair(result, it))
                .doOnNext(it -> ConvertUtils.putFastPair(result, it))
                .subscribe(Actions.empty(), Actions.empty());
        return result;
    }

    private static com.alibaba.fastjson.JSONObject bundleToFastJson(final Bundle bundle) throws Exception{
        return ConvertUtils.fromBundle(bundle);
    }

    @NonNull
    public static JSONObject bundleToOrgJson(final Bundle bundle) {
        // The holder carries the converted object out of the lambda; it stays null if the
        // conversion throws, because that error goes to the empty action.
        final AtomicReference<JSONObject> result = new AtomicReference<>();
        // The fastjson object is a Map, so the org.json Map constructor copies its entries.
        Observable.fromCallable(() -> ConvertUtils.bundleToFastJson(bundle)).map(JSONObject::new)
                .doOnNext(result::set)
                .subscribe(Actions.empty(), Actions.empty());
        final JSONObject target = result.get();
        // Falls back to an empty object so the @NonNull contract holds even when conversion fails.
        if (target == null) {
            return new JSONObject();
        }
        return target;
    }
}
