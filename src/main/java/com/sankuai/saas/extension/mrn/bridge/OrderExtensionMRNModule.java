/*
 * Lets JavaScript print an order through PrinterService and reports the printer's result through a
 * Promise. print defers the choice made in printByReminiscentMode, runs it on the IO scheduler and
 * settles the promise on the Android main thread.
 */
package com.sankuai.saas.extension.mrn.bridge;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.biz.order.OrderService;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.printer.PrinterService;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;

@ReactModule(name = OrderExtensionMRNModule.MODULE_NAME)
public class OrderExtensionMRNModule extends ReactContextBaseJavaModule {
    static final String MODULE_NAME = "orderextension";

    public OrderExtensionMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * With reminiscentMode set, OrderService first builds the print bytes: bytes of length 0 or 1
     * short-circuit to an Observable of 9 without printing, while null or longer data is sent with
     * mode 4. Otherwise the orderId itself is sent with mode 2 and an argument of 0.
     */
    private Observable<Integer> printByReminiscentMode(boolean reminiscentMode, @NonNull String deviceId, String orderId) {
        if (reminiscentMode) {
            // 将orderId做预处理，再发送预处理过的printData
            byte[] printData = BundlePlatform.getService(OrderService.class).printOrder(orderId);
            if (printData != null && printData.length <= 1) {
                return Observable.just(Integer.valueOf(9));
            }

            return BundlePlatform.getService(PrinterService.class).print(deviceId, 4, null, null, printData);
        }
        return BundlePlatform.getService(PrinterService.class).print(deviceId, 2, null, null, 0, orderId);
    }

    @ReactMethod
    public void print(boolean reminiscentMode, String deviceId, String orderId, final Promise promise) {
        // defer makes OrderService and PrinterService run on the IO scheduler at subscription
        // rather than on the bridge thread; the empty subscribe actions keep an error, already
        // passed to reject, from escaping as an unhandled RxJava error.
        Observable.defer(() -> printByReminiscentMode(reminiscentMode, deviceId, orderId))
                .subscribeOn(PosSchedulers.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(printResult -> {
                    if (promise != null) {
                        promise.resolve(printResult);
                    }
                })
                .doOnError(throwable -> {
                    if (promise != null) {
                        promise.reject(throwable);
                    }
                }).subscribe(
                        Actions.empty(),
                        Actions.empty()
                );
    }
}
