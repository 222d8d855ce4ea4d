/*
 * Exposes navigation actions to React Native under the name customnavigator: sending the app to
 * the home screen, reporting the page on top of the activity stack, and popping the stack by index
 * or by page id. Stack queries and pops go through the AppEventService fetched from BundlePlatform
 * on each call, so the module itself holds no navigation state. The lookup answers through its
 * Promise. The two pop methods take no Promise and run fire-and-forget RxJava chains whose errors
 * are dropped by empty actions.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.ui.UIUtils;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.functions.Func1;

@SuppressWarnings("unused")
@ReactModule(name = CustomNavigatorMRNModule.MODULE_NAME)
public class CustomNavigatorMRNModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "customnavigator";

    @SuppressWarnings("unused")
    public CustomNavigatorMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private static final Set<String> IGNORE_KEY_SET = new HashSet<>();

    static {
        IGNORE_KEY_SET.add("popName");
        IGNORE_KEY_SET.add("popIndex");
        IGNORE_KEY_SET.add("picassoId");
        IGNORE_KEY_SET.add("bundleName");
        IGNORE_KEY_SET.add("info");
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void backToDesktop(Promise promise) {
        // Resolves with null once backToHome returns, so the caller gets only a completion signal,
        // not a result.
        UIUtils.backToHome(SaContext.getContext());
        if (promise != null) {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void getCurPageName(final Promise promise) {
        // With no subscribeOn, the lookup runs on the thread that invoked the bridge method, and
        // the Observer fires before this method returns.
        Observable.fromCallable(() -> BundlePlatform.getService(AppEventService.class).getStackTopActivity())
                .map(new Func1<Activity, String>() {
                    @Override
                    public String call(Activity activity) {
                        // A null top activity also fails this instanceof check. Both a missing
                        // activity and one without IActivityProp therefore end in onError, which
                        // rejects with code -1 and the exception's message.
                        if (activity instanceof IActivityProp) {
                            return ((IActivityProp) activity).activityId();
                        }
                        throw new IllegalArgumentException("当前页面没有Name");
                    }
                })
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise != null) {
                            promise.reject("-1", e.getLocalizedMessage(), e);
                        }
                    }

                    @Override
                    public void onNext(String name) {
                        if (promise != null) {
                            // The id is wrapped as {name: id}, so JS reads result.name rather than
                            // a bare string.
                            WritableMap map = Arguments.createMap();
                            map.putString("name", name);
                            promise.resolve(map);
                        }
                    }
                });

    }

    @ReactMethod
    public void popToIndex(final ReadableMap params) {
        // A missing popIndex becomes -1, which the filter below drops, so the call does nothing
        // and JS gets no feedback. For example, {popIndex: 2} reaches service.popToIndex(2), while
        // {popIndex: -3} or {} stop at the filter.
        Observable.fromCallable(() -> {
            int popIndex = -1;
            if (params.hasKey("popIndex")) {
                popIndex = params.getInt("popIndex");
            }
            return popIndex;
        }).filter(index -> index >= 0)
                .doOnNext(popIndex -> {
                    // The subscribeOn(mainThread) below runs both the parameter read and this
                    // service call on the Android main thread. Any exception, including one from a
                    // null params map, reaches the empty error action and is discarded.
                    AppEventService service = BundlePlatform.getService(AppEventService.class);
                    service.popToIndex(popIndex);
                }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void popToName(final ReadableMap params) {
        Observable.fromCallable(() -> {
            String popName = null;
            if (params.hasKey("popName")) {
                popName = params.getString("popName");
            }
            return popName;
        }).filter(name -> !TextUtils.isEmpty(name))
                .doOnNext(name -> {
                    // Only a non-empty popName gets here. The predicate matches on activityId
                    // using the null-safe TextUtils.equals, and which matching entries are popped
                    // is left to popByFilter. Like popToIndex, this runs on the main thread and
                    // discards errors.
                    AppEventService service = BundlePlatform.getService(AppEventService.class);
                    service.popByFilter(model -> TextUtils.equals(name, model.getActivityId()));
                }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());
    }

}
