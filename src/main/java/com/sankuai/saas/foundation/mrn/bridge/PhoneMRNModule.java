/*
 * Places a phone call for JavaScript. It builds an "appevent" route to /callTel with the number,
 * gated by a checkAndRequestPermission condition for CALL_PHONE with a description, and routes it
 * from the current activity. Empty numbers are dropped, and the route's results and errors are
 * ignored.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.UriBuilder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;

@ReactModule(name = PhoneMRNModule.MODULE_NAME)
public class PhoneMRNModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "phone";

    public PhoneMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void callPhone(ReadableMap map){
        Activity activity = getCurrentActivity();
        callPhoneInner(activity,map.getString("phoneNumber"));
    }

    private static void callPhoneInner(Activity activity, String phoneNumber){
        // A null or empty number is filtered out, so nothing is routed and nothing is reported
        // back.
        Observable.just(phoneNumber)
                .filter(phone -> !TextUtils.isEmpty(phone))
                .map(phone ->
                        UriBuilder.create()
                                .setHost("appevent")
                                .setPath("/callTel")
                                .addQuery("phone", phone)
                                .addCondition("appevent/checkAndRequestPermission")
                                .addQuery("_permission", Manifest.permission.CALL_PHONE)
                                .addQuery("_desc", "拨打电话").build())
                .filter(uri -> !activity.isFinishing())
                .flatMap(uri -> BundlePlatform.routeObservable(activity, uri))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());
    }
}
