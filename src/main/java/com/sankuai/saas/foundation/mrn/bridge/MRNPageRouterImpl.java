/*
 * Turns routing requests from React Native JavaScript into native page launches, and handles the
 * results and lifecycle events of those pages. Every launch path ends in goInternal. That method
 * parses a JSON string holding "uri" and optional "extraUri", "extraArgs" and "requestCode"
 * values, builds the final URI, and routes it with BundlePlatform against the current activity.
 * The only state is the React application context captured at construction, and the current
 * activity is read from it on each call. setResult and backPressed finish the current activity,
 * while the host lifecycle callbacks and onActivityResult go through notifyJs, which copies intent
 * data into a writable map.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.container.MRNBaseDelegate;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.JsonParser;
import com.sankuai.saas.framework.utils.NumberUtils;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.framework.utils.UriBuilder;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;

/**
 * Package-private worker that holds the routing logic called through the router passed to the
 * constructor.
 */
final class MRNPageRouterImpl {
    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_HTTPS = "https";
    /**
     * The activity is looked up from this context at each call, so it is whichever activity is
     * current at that moment.
     */
    private ReactApplicationContext reactContext;

    MRNPageRouterImpl(MRNPageRouter router) {
        this.reactContext = router.getReactContext();
    }

    /**
     * Calls the static babel method through reflection, passing a null receiver. Any failure, such
     * as a missing method, denied access or an exception inside the call, is caught and logged, so
     * reporting never throws into the caller.
     */
    private void babel(String key, Throwable throwable) {
        // MRNLogan.babel is not accessible, so it is invoked reflectively
        try {
            Method babel = MRNLogan.class.getDeclaredMethod("babel", String.class, Throwable.class);
            babel.setAccessible(true);
            babel.invoke(null, key, throwable);
        } catch (Exception e) {
            SaLogger.errorWithThrowable("MRNPageRouterImpl", "babel exception", e);
        }
    }

    private String buildUri(String param, String paramsString) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        Uri.Builder builder = new Uri.Builder();
        String fixedPart = "appscheme://www.host.example";
        // A non-empty prefix from AppProvider replaces the built-in default scheme and authority.
        if (AppProvider.getInstance() != null && !TextUtils.isEmpty(AppProvider.getInstance().getPrefix())) {
            fixedPart = AppProvider.getInstance().getPrefix();
        }
        Uri uri = Uri.parse(fixedPart);
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        // This is a plain text prefix test: a param that already begins with the scheme is parsed
        // as a full URI and extended, and anything else is treated as a path under the prefix's
        // authority.
        if (!param.startsWith(scheme)) {
            builder.scheme(scheme);
            builder.authority(authority);
            builder.appendEncodedPath(param);
        } else {
            builder = Uri.parse(param).buildUpon();
        }
        // all parameters are using JSON format in general
        JSONObject paramsJson = JsonParser.parseJsonObject(paramsString);

        if (paramsJson != null && paramsJson.size() > 0) {
            for (String paramKey : paramsJson.keySet()) {
                if (!TextUtils.isEmpty(paramKey)) {
                    // getString turns every value into text, so numbers and nested objects become
                    // query strings; appendQueryParameter encodes them.
                    builder.appendQueryParameter(paramKey, paramsJson.getString(paramKey));
                }
            }
        }

        return builder.build().toString();
    }

    /**
     * Copies JSON values into intent extras by their runtime type, and leaves the intent untouched
     * for a null or empty object. Empty keys and null values are skipped, and values matching no
     * branch are dropped.
     */
    private static void fillIntent(@NonNull Intent intent, @Nullable JSONObject jObj) {
        if (jObj == null || (jObj.size() == 0)) {
            return;
        }
        Bundle bundle = new Bundle();
        for (String key : jObj.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object objValue = jObj.get(key);
            if (objValue == null) {
                continue;
            }
            // The specific types must be tested before Serializable, because Integer, String and
            // the others are all Serializable and would otherwise be stored as serializable
            // extras.
            if (objValue instanceof Integer) {
                bundle.putInt(key, (Integer) objValue);
            } else if (objValue instanceof Double) {
                bundle.putDouble(key, (Double) objValue);
            } else if (objValue instanceof Float) {
                bundle.putFloat(key, (Float) objValue);
            } else if (objValue instanceof Long) {
                bundle.putLong(key, (Long) objValue);
            } else if (objValue instanceof String) {
                bundle.putString(key, (String) objValue);
            } else if (objValue instanceof Short) {
                bundle.putShort(key, (Short) objValue);
            } else if (objValue instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) objValue);
            } else if (objValue instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) objValue);
            }
        }
        intent.putExtras(bundle);
    }

    /**
     * Converts a React map to a fastjson object by a JSON string round trip. It never returns
     * null, so callers can put keys into the result directly.
     */
    @NonNull
    private static JSONObject fillJObj(ReadableMap originExtraArgs) {
        Map<String, Object> extra = originExtraArgs == null ? null : originExtraArgs.toHashMap();
        if (CollectionUtils.isEmpty(extra)) {
            return new JSONObject();
        }
        String jStr = JSON.toJSONString(extra);
        JSONObject jObj = JsonParser.parseJsonObject(jStr);
        return jObj == null ? new JSONObject() : jObj;
    }

    /**
     * Adds each non-empty key as a query parameter, with nested values rendered as JSON text by
     * getString.
     */
    private static void fillUriBuilder(@NonNull UriBuilder uriBuilder, @Nullable JSONObject jObj) {
        if (jObj == null) {
            return;
        }
        for (String key : jObj.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String objValue = jObj.getString(key);
            uriBuilder.addQuery(key, objValue);
        }
    }

    /**
     * Returns url with the non-null params appended as query parameters, and returns url unchanged
     * when params is null or empty. React numbers arrive as Double, so {"id":5} is appended as
     * id=5.0.
     */
    private String getParamsString(@NonNull String url, ReadableMap params) {
        if (params == null) {
            return url;
        }
        HashMap<String, Object> map = params.toHashMap();
        if (map == null || map.size() == 0) {
            return url;
        }

        UriBuilder builder = UriBuilder.parse(url);
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (value == null) {
                continue;
            }

            builder.addQuery(key, String.valueOf(map.get(key)));
        }
        return builder.build();
    }

    /**
     * Reads "requestCode" from the given map and defaults to 1. For example, the string "7" gives
     * 7 and "abc" gives 1, while a number is read with getInt. Any other type throws in debug mode
     * and keeps 1 otherwise.
     */
    private static int getRequestCode(ReadableMap extraArgs) {
        int requestCode = 1;
        if (extraArgs != null && extraArgs.hasKey("requestCode")) {
            ReadableType type = extraArgs.getType("requestCode");
            if (type == ReadableType.String) {
                String requestCodeVal = extraArgs.getString("requestCode");
                requestCode = NumberUtils.parseIntOr(requestCodeVal, 1);

            } else if (type == ReadableType.Number) {
                requestCode = extraArgs.getInt("requestCode");
            } else if (SaContext.isDebugMode()) {
                throw new IllegalArgumentException("only support string number");
            }
        }
        return requestCode;
    }

    private void goInternal(String param, @Nullable final Promise promise) {
        // The activity is captured once, before the chain, and is used both for the finishing
        // check and for attaching the promise.
        final Activity activity = this.reactContext.getCurrentActivity();

        Observable.fromCallable(() -> JsonParser.parseJsonObject(param))
                .filter(jObj -> jObj != null && jObj.size() > 0)
                .map(jObj -> {
                    String uriStr = jObj.getString("uri");
                    JSONObject extraUri = jObj.getJSONObject("extraUri");
                    JSONObject extraArgs = jObj.getJSONObject("extraArgs");
                    // Returning null is allowed in this RxJava version, and the empty-string
                    // filter that follows then drops it.
                    if (uriStr == null) {
                        return null;
                    }
                    UriBuilder uriBuilder = UriBuilder.parse(uriStr);
                    // extraUri entries are added before extraArgs entries, and both become query
                    // parameters of the same URI.
                    fillUriBuilder(uriBuilder, extraUri);
                    fillUriBuilder(uriBuilder, extraArgs);
                    // The request code from the JSON is set on the builder, and a missing key
                    // leaves it unset.
                    if (jObj.containsKey("requestCode")) {
                        uriBuilder.setRequestCode(jObj.getIntValue("requestCode"));
                    }
                    return uriBuilder.build();
                })
                .filter(uri -> !TextUtils.isEmpty(uri))
                .filter(uri -> activity != null && !activity.isFinishing())
                .flatMap(uri -> BundlePlatform.routeObservable(activity, uri))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (promise != null) {
                            promise.reject(throwable);
                        }
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // 1 means the page was opened
                        if (integer == 1 && promise != null) {
                            // On success the promise is attached to the launching activity through
                            // MRNBaseDelegate rather than resolved here.
                            MRNBaseDelegate.attachResultPromise(activity, promise);
                        } else if (promise != null) {
                            // Any other code rejects with the code itself as the error code, for
                            // example "0".
                            promise.reject(String.valueOf(integer), "open new page fail");
                        }
                    }
                });
    }

    /**
     * Collects the intent's URI, action and extras into a map, then assembles the lifecycle
     * payload. Float and Long extras are stored as doubles, Short as int, and other types are left
     * out.
     */
    private void notifyJs(String lifecycleMethod, Intent intent, int requestCode, int resultCode) {
        WritableMap intentMap = Arguments.createMap();
        // An exception while reading extras is reported through babel, and the entries copied
        // before it are kept.
        try {
            if (intent != null && intent.getData() != null) {
                intentMap.putString("uri", intent.getData().buildUpon().toString());
            }
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                intentMap.putString("action", intent.getAction());
            }

            if (intent != null && intent.getExtras() != null) {
                for (String k : intent.getExtras().keySet()) {
                    if (TextUtils.isEmpty(k)) {
                        continue;
                    }
                    Object obj = intent.getExtras().get(k);
                    if (obj instanceof Integer) {
                        intentMap.putInt(k, (Integer) obj);
                    } else if (obj instanceof Double) {
                        intentMap.putDouble(k, (Double) obj);
                    } else if (obj instanceof Float) {
                        intentMap.putDouble(k, (Float) obj);
                    } else if (obj instanceof Long) {
                        intentMap.putDouble(k, (Long) obj);
                    } else if (obj instanceof String) {
                        intentMap.putString(k, (String) obj);
                    } else if (obj instanceof Short) {
                        intentMap.putInt(k, (Short) obj);
                    } else if (obj instanceof Boolean) {
                        intentMap.putBoolean(k, (Boolean) obj);
                    }
                }
            }
        } catch (Exception e) {
            babel("mrn_notifyJs_error", e);
        }

        // The payload carries the lifecycle name, the intent map and both codes. The lifecycle
        // callbacks pass a null intent and zero codes, so their data map is empty.
        WritableMap data = Arguments.createMap();
        data.putString("lifecycle", lifecycleMethod);
        data.putMap("data", intentMap);
        data.putInt("requestCode", requestCode);
        data.putInt("resultCode", resultCode);

    }

    /**
     * Shared body of openUrl and openUrlWithResultCustom; an empty URL does nothing. An exception
     * thrown in the mapping steps rejects the promise when one is given.
     */
    private void openUrlPresentInternal(final String tUrl, final ReadableMap tParams,
                                        final ReadableMap extraArgs, boolean hasResult,
                                        @Nullable final Promise promise) {
        Observable.just(tUrl).filter(s -> !TextUtils.isEmpty(s))
                .map(url -> {
                    if (url.startsWith(PROTOCOL_HTTP) || url.startsWith(PROTOCOL_HTTPS)) {
                        String knbWebUrl = AppProvider.getInstance().getKnbWebUrl();
                        if (!TextUtils.isEmpty(knbWebUrl)) {
                            try {
                                // url is reassigned only when encoding succeeds, so on failure the
                                // error is reported and the unwrapped URL continues.
                                url = knbWebUrl + URLEncoder.encode(url, "UTF-8");
                            } catch (Exception e) {
                                Map<String, Object> details = new HashMap<>();
                                details.put("knbWebUrl", knbWebUrl);
                                details.put("url", url);
                                CodeLogger.reportErrorWithDefaultTitle("mrn", "buildKNBUrl", "result", details, e);
                            }
                        }
                    }
                    return url;
                })
                .map(url -> {
                    JSONObject jObj = fillJObj(extraArgs);
                    // tParams become query parameters of the URI, while extraArgs become top-level
                    // keys of the JSON passed to goInternal.
                    url = getParamsString(url, tParams);
                    jObj.put("uri", url);
                    if (hasResult) {
                        // The request code is read from tParams, not extraArgs, and is added only
                        // when a result is wanted.
                        jObj.put("requestCode", MRNPageRouterImpl.getRequestCode(tParams));
                    }
                    return jObj.toJSONString();
                })
                .doOnNext(params -> goInternal(params, promise))
                .subscribe(Actions.empty(), throwable -> {
                    if (promise != null) {
                        promise.reject(throwable);
                    }
                });
    }

    //Activity
    public void backPressed() {
        // Finishes the current activity on the main thread. A missing or finishing activity is
        // skipped, and errors are ignored.
        Observable.fromCallable(() -> reactContext.getCurrentActivity())
                .filter(act -> act != null && !act.isFinishing())
                .doOnNext((Activity::finish))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());
    }

    public void onHostPause() {
        notifyJs("onHostPause", null, 0, 0);
    }

    public void onHostResume() {
        notifyJs("onHostResume", null, 0, 0);
    }

    public void onHostDestroy() {
        notifyJs("onHostDestroy", null, 0, 0);
    }


    /**
     * Builds a result intent from the JSON, returns it with RESULT_OK and finishes the activity
     * that was current when the method was called. Nothing happens if that activity is gone or
     * finishing.
     */
    public void setResult(String jsonResults) {
        final Activity thisAct = reactContext.getCurrentActivity();
        Observable.fromCallable(() -> {
                    Intent thisIntent = new Intent();
                    fillIntent(thisIntent, JsonParser.parseJsonObject(jsonResults));
                    return thisIntent;
                })
                .filter(thisIntent -> thisAct != null && !thisAct.isFinishing())
                .doOnNext(thisIntent -> {
                    Preconditions.requireNonNull(thisAct);
                    thisAct.setResult(Activity.RESULT_OK, thisIntent);
                    thisAct.finish();
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());
    }

    public void sendMail(String jsonResults) {
    }

    public void onNewIntent(Intent intent) {
    }

    //Router
    public void openUrl(final String tUrl, final ReadableMap tParams, final ReadableMap extraArgs) {
        // No request code and no promise are passed, so the launch reports nothing back to
        // JavaScript.
        this.openUrlPresentInternal(tUrl, tParams, extraArgs, false, null);
    }

    public void openUrlWithResultCustom(final String tUrl,
                                        final ReadableMap tParams, final ReadableMap extraArgs, @Nullable final Promise promise) {
        // The request code comes from tParams through getRequestCode and defaults to 1.
        this.openUrlPresentInternal(tUrl, tParams, extraArgs, true, promise);
    }

    /**
     * Builds the URI with buildUri and launches it without a request code or promise; an empty
     * param does nothing.
     */
    public void startActivity(String param, String paramsString) {
        final String url = param;
        Observable.just(url)
                .filter(uri -> !TextUtils.isEmpty(uri))
                .map(uri -> {
                    JSONObject jObj = new JSONObject();
                    jObj.put("uri", buildUri(uri, paramsString));
                    return jObj.toJSONString();
                })
                .doOnNext(params -> goInternal(params, null))
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Same as startActivity, but the given request code is put into the JSON and set on the URI in
     * goInternal.
     */
    public void startActivityForResult(String param, String paramsString, int requestCode) {
        final String url = param;
        Observable.just(url)
                .filter(uri -> !TextUtils.isEmpty(uri))
                .map(uri -> {
                    JSONObject jObj = new JSONObject();
                    jObj.put("uri", buildUri(uri, paramsString));
                    jObj.put("requestCode", requestCode);
                    return jObj.toJSONString();
                })
                .doOnNext(params -> goInternal(params, null))
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * param must already be the JSON form that goInternal parses, with "uri" and the optional
     * extras and request code.
     */
    public void go(String param) {
        goInternal(param, null);
    }

    /**
     * Forwards the result codes and the returned intent to notifyJs.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        notifyJs("onActivityResult", data, requestCode, resultCode);
    }
}
