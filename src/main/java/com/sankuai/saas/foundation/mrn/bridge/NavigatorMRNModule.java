/*
 * Lets JavaScript open an in-app route. openScheme checks that the map carries a non-empty
 * "scheme", optionally adds the "info" value as an IntentData query, and routes the resulting URI
 * from the current activity through BundlePlatform.routeObservable. The promise is then settled
 * from the integer result the router emits.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.framework.utils.UriBuilder;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

@ReactModule(name = NavigatorMRNModule.MODULE_NAME)
public class NavigatorMRNModule extends ReactContextBaseJavaModule {

    static final String MODULE_NAME = "saasNavigator";

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }


    public NavigatorMRNModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @ReactMethod
    public void openScheme(ReadableMap map, @Nullable Promise promise) {
        // fromCallable defers validation into the stream, so a missing map, a missing scheme or an
        // empty URL reaches onError and rejects with "-1" instead of throwing to the bridge.
        Observable<String> obs = Observable.fromCallable(() -> {
            Preconditions.requireNonNull(map);
            Preconditions.checkStateWithMessage(map.hasKey("scheme"), "the route url shouldn't be null");
            String schemeUrl = map.getString("scheme");
            Preconditions.requireNonEmptyWithMessage(schemeUrl, "the route url shouldn't be null");
            UriBuilder builder = UriBuilder.parse(schemeUrl);
            if (map.hasKey("info")) {
                String info = map.getString("info");
                if (!TextUtils.isEmpty(info)) {
                    // info is added only when it is non-empty, so an empty string leaves the URI
                    // without an IntentData query.
                    builder.addQuery("IntentData", info);
                }
            }
            return builder.build();
        });
        obs.flatMap(uri -> {
            Activity activity = getCurrentActivity();
            Preconditions.requireNonNull(activity);
            return BundlePlatform.routeObservable(activity, uri);
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The promise is nullable, so every settlement is guarded.
                        if (promise != null) {
                            promise.reject("-1", "路由失败", e);
                        }
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Only a result of 1 resolves; any other value rejects with that number as
                        // its code, e.g. 0 gives code "0".
                        if (integer == 1) {
                            if (promise != null) {
                                promise.resolve(null);
                            }
                        } else {
                            if (promise != null) {
                                promise.reject(String.valueOf(integer), "路由失败");
                            }
                        }

                    }
                });
    }
}
