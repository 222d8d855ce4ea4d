/*
 * React Native module registered as "saasModal" that shows toasts requested from JavaScript. Each
 * method parses the map into a ToastBean, drops it when the text is empty, and shows a styled
 * toast on the main thread. Parsing or display errors are swallowed by the empty error action.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.foundation.mrn.bridge.bean.ToastBean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;

@ReactModule(name = ModalMRNModule.MODULE_NAME)
public class ModalMRNModule extends ReactContextBaseJavaModule {
    static final String MODULE_NAME = "saasModal";

    /**
     * Uses the V2 parser and passes the bean's icon along with its text and style.
     */
    @ReactMethod
    public void showToast(ReadableMap params) {
        // Parsing runs on the calling bridge thread; observeOn moves only the toast display to the
        // main thread.
        Observable.fromCallable(() -> ToastBean.parseToastBeanV2(params))
                .filter(bean -> !TextUtils.isEmpty(bean.text))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(bean -> ToastUtils.showStyledToast(bean.icon, bean.text, bean.style))
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Uses the older parser and always shows the toast without an icon.
     */
    @ReactMethod
    public void toast(ReadableMap params) {
        Observable.fromCallable(() -> ToastBean.parseToastBean(params))
                .filter(bean -> !TextUtils.isEmpty(bean.text))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(bean -> ToastUtils.showStyledToast(null, bean.text, bean.style))
                .subscribe(Actions.empty(), Actions.empty());
    }

    public ModalMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
