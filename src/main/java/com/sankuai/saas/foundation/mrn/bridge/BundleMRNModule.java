/*
 * Serves JavaScript queries about MRN bundles as the "bundle" module: the current bundle's
 * version, and the version of a bundle named by jsName. It also starts preloading one bundle by
 * name, logging the outcome, and pre-downloads bundles by name or by tag. getMrnBundleVersion runs
 * a synchronous Rx chain that settles its promise at most once.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.mrn.config.MRNErrorType;
import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.mrn.engine.MRNPreRenderUtil;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.mrn.MRNService;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundleInfo;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

@ReactModule(name = BundleMRNModule.MODULE_NAME)
public class BundleMRNModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "bundle";

    public BundleMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Asks the MRN service for the JS version tied to this module's React context and resolves it
     * as is, null included.
     */
    @ReactMethod
    public void getCurrentMRNBundleVersion(final Promise promise) {
        String currentMRNVersion = BundlePlatform.getService(MRNService.class).getCurrentMRNJsVersion(getReactApplicationContext());
        promise.resolve(currentMRNVersion);
    }

    /**
     * The chain has no scheduler, so it runs on the calling thread during subscribe. An empty
     * jsName makes the precondition throw, which reaches onError and rejects with code "-1". A
     * null bundle info is filtered out, so the chain completes with no value and the promise
     * resolves null. Example: for a known bundle, onNext resolves its version, and the later
     * onCompleted finds the flag already set and does nothing.
     */
    @ReactMethod
    public void getMrnBundleVersion(final ReadableMap readableMap, final Promise promise) {
        // Ensures only the first of onNext, onError or onCompleted settles the promise, because
        // onCompleted always follows a successful onNext.
        final AtomicBoolean hasResponse = new AtomicBoolean(false);
        Observable
            .fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    final SafeReadableMap contentMap = new SafeReadableMap(readableMap);
                    String jsName = contentMap.getString("jsName");
                    Preconditions.requireNonEmptyWithMessage(jsName, "the jsName shouldn't be empty");
                    return jsName;
                }
            })
            .map(new Func1<String, MRNJsBundleInfo>() {
                @Override
                public MRNJsBundleInfo call(String jsName) {
                    final MRNService mrnService = BundlePlatform.getService(MRNService.class);
                    return mrnService.getMRNJsBundleInfo(jsName);
                }
            })
            .filter(new Func1<MRNJsBundleInfo, Boolean>() {
                @Override
                public Boolean call(MRNJsBundleInfo info) {
                    return Utils.isNotNull(info);
                }
            })
            .map(new Func1<MRNJsBundleInfo, String>() {
                @Override
                public String call(MRNJsBundleInfo info) {
                    return info.getVersion();
                }
            })
            .subscribe(new Observer<String>() {
                @Override
                public void onCompleted() {
                    if (hasResponse.compareAndSet(false, true) && promise != null) {
                        promise.resolve(null);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (hasResponse.compareAndSet(false, true) && promise != null) {
                        promise.reject("-1", e);
                    }
                }

                @Override
                public void onNext(String version) {
                    if (hasResponse.compareAndSet(false, true) && promise != null) {
                        promise.resolve(version);
                    }
                }
            });
    }

    /**
     * Does nothing for a missing or empty bundleName. The callbacks report success or failure to
     * the code log under scene "app" and module "mrn_preload", tagged with the bundle name.
     */
    @ReactMethod
    public void preloadByBundleName(ReadableMap readableMap) {
        final String bundleName = readableMap.getString("bundleName");
        if (!TextUtils.isEmpty(bundleName)) {
            MRNManager.preLoadBundle(
                SaContext.getContext(),
                bundleName,
                null,
                new MRNPreRenderUtil.IMRNPreLoadCallback() {
                    @Override
                    public void onPreLoadSuccess() {
                        BundlePlatform
                            .getService(CodeLogService.class)
                            .obtainMessage()
                            .setScene("app")
                            .setModule("mrn_preload")
                            .setEvent("success")
                            .setLevel(1)
                            .setType(0)
                            .putValue("bundleName", bundleName)
                            .report();
                    }

                    @Override
                    public void onPreLoadError(MRNErrorType type) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("bundleName", bundleName);
                        // Records "0" as the error code when the engine reports no error type.
                        params.put("errorType", type != null ? String.valueOf(type.getErrorCode()) : "0");
                        BundlePlatform
                            .getService(CodeLogService.class)
                            .obtainMessage()
                            .setScene("app")
                            .setModule("mrn_preload")
                            .setEvent("fail")
                            .setLevel(1)
                            .setType(0)
                            .putValues(params)
                            .report();
                    }
                }
            );
        }
    }

    /**
     * Skips a missing or empty array. Otherwise the array's elements are copied into a String
     * array of the same length before the pre-download starts.
     */
    @ReactMethod
    public void warmUpByBundleName(ReadableMap readableMap) {
        final ReadableArray bundleNameArray = readableMap.getArray("bundleName");
        if (bundleNameArray != null && bundleNameArray.size() > 0) {
            MRNManager.preDownloadByBundleNames(
                SaContext.getContext(),
                Arrays.copyOf(bundleNameArray.toArrayList().toArray(), bundleNameArray.size(), String[].class)
            );
        }
    }

    /**
     * Follows the same rules as warmUpByBundleName, but reads the "tags" array and pre-downloads
     * by tag.
     */
    @ReactMethod
    public void warmUpByTag(ReadableMap readableMap) {
        final ReadableArray tagArray = readableMap.getArray("tags");
        if (tagArray != null && tagArray.size() > 0) {
            MRNManager.preDownloadByTags(
                SaContext.getContext(),
                Arrays.copyOf(tagArray.toArrayList().toArray(), tagArray.size(), String[].class)
            );
        }
    }
}
