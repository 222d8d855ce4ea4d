/*
 * Exposes printer connection, printing, discovery and driver-status events to React Native
 * JavaScript under the name "Printer", handing the work to the platform PrinterService. The
 * asynchronous calls build an Observable, run it on an IO scheduler and settle the promise from
 * the emitted value or the error. Their subscriber callbacks are empty, so failures never escape
 * as unhandled RxJava errors. Driver-status events go through a single listener created in the
 * constructor, which a reference count lets several JS subscribers share. The listener is
 * registered with the service on the first registration and removed on the last unregistration or
 * when the React instance is destroyed.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.mrn.bridge.bean.PrintParameter;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.printer.PrinterService;
import com.sankuai.saas.foundation.printer.listener.OnPrinterDriverStatusListener;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.framework.utils.Ternary;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

@ReactModule(name = PrinterMRNModule.MODULE_NAME)
public final class PrinterMRNModule extends ReactContextBaseJavaModule {

    static final String MODULE_NAME = "Printer";

    /**
     * Counts the JS registrations still active; only the changes to 1 and to 0 touch the service.
     */
    private final AtomicInteger listenerCountRef = new AtomicInteger(0);
    /**
     * A single final instance is kept so that unregister receives the same object that was
     * registered.
     */
    private final OnPrinterDriverStatusListener driverStatusListener;
    public PrinterMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Forwards each status change as an "externalPrinterStatusResult" event whose map carries
        // the printer's puid and its integer status.
        driverStatusListener = (puid, status) -> {
            WritableMap parameter = Arguments.createMap();
            parameter.putString("puid", puid);
            parameter.putInt("status", status);

            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("externalPrinterStatusResult", parameter);
        };
    }

    @ReactMethod
    @Deprecated
    public void connect(String puid, String brand, Promise promise) {
        BundlePlatform.getService(PrinterService.class)
                .connectPrinter(puid, brand, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(PosSchedulers.getIoScheduler())
                .doOnNext(it -> {
                    if (promise != null) {
                        promise.resolve(it);
                    }
                })
                .doOnError(it -> {
                    if (promise != null) {
                        promise.reject(it);
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void connectWithModel(ReadableMap parameter, Promise promise) {
        // Reading the parameters inside fromCallable means a failure while reading rejects the
        // promise instead of throwing out of the bridge call. The brand falls back to "其他" when it
        // is absent.
        Observable.fromCallable(() -> {
                    SafeReadableMap safeParameter = new SafeReadableMap(parameter);
                    return Ternary.of(safeParameter.getString("puid"),
                            safeParameter.getString("brand", "其他"),
                            safeParameter.getString("model")
                    );
                }).flatMap(it -> BundlePlatform.getService(PrinterService.class)
                        .connectPrinter(it.first, it.second, it.third))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(PosSchedulers.getIoScheduler())
                .doOnNext(it -> {
                    if (promise != null) {
                        promise.resolve(it);
                    }
                })
                .doOnError(it -> {
                    if (promise != null) {
                        promise.reject(it);
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void disconnect(String puid, Promise promise) {
        if (promise != null) {
            promise.resolve(BundlePlatform.getService(PrinterService.class).disConnectPrinter(puid));
        }
    }

    @ReactMethod
    public void isConnected(String puid, Promise promise) {
        if (promise != null) {
            promise.resolve(BundlePlatform.getService(PrinterService.class).isConnected(puid));
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Zeroing the count and unregistering stops the service from calling a listener whose
        // React context is gone, and any later register on this module starts again from 0.
        listenerCountRef.set(0);
        BundlePlatform.getService(PrinterService.class).unregisterDriverStatusListener(driverStatusListener);
    }

    @ReactMethod
    @Deprecated
    public void print(String puid, String data, Promise promise) {
        // Prints with a fixed job type of 2 and no page size, whereas printEx lets the caller
        // supply both.
        BundlePlatform.getService(PrinterService.class)
                .print(puid, 2, null, null, 0, data)
                .subscribeOn(PosSchedulers.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(it -> {
                    if (promise != null) {
                        promise.resolve(it);
                    };
                })
                .doOnError(it -> {
                    if (promise != null) {
                        promise.reject(it);
                    };
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void printEx(ReadableMap parameter, Promise promise) {
        // The service is looked up once before the pipeline, and the flatMap lambda reuses that
        // reference.
        final PrinterService service = BundlePlatform.getService(PrinterService.class);

        // PrintParameter supplies the puid, jobType, pageSize and content from the JS map. Parsing
        // inside fromCallable turns bad input into a rejection.
        Observable.fromCallable(() -> PrintParameter.parse(new SafeReadableMap(parameter)))
                .flatMap(it -> service.print(it.puid, it.jobType, null, it.pageSize, 0, it.content))
                .subscribeOn(PosSchedulers.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(it -> {
                    if (promise != null) {
                        promise.resolve(it);
                    }
                })
                .doOnError(it -> {
                    if (promise != null) {
                        promise.reject(it);
                    }
                }).subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void registerDriverStatusListener(Promise promise) {
        // An unbalanced unregister can push the count below zero, so it is reset first to let the
        // next register still reach 1 and attach the listener. For example, unregister at 0 gives
        // -1, and a following register resets it to 0 and increments it to 1.
        if (listenerCountRef.get() < 0) {
            listenerCountRef.set(0);
        }

        // Only the registration that takes the count from 0 to 1 attaches the listener; later ones
        // just count.
        if (listenerCountRef.incrementAndGet() == 1) {
            BundlePlatform.getService(PrinterService.class).registerDriverStatusListener(driverStatusListener);
        }

        promise.resolve(null);
    }

    @ReactMethod
    public void searchPrinters(ReadableMap parameter, Promise promise) {
        // "searchBoards" defaults to 0, which fails the 1..15 range check, so a missing value
        // rejects with code "-1" and the check's message.
        Observable.fromCallable(() -> new SafeReadableMap(parameter).getInt("searchBoards", 0))
                .doOnNext(it -> Preconditions.checkInRangeWithMessage(it, 1, 15, "搜索打印机类型错误"))
                .flatMap(it -> BundlePlatform.getService(PrinterService.class).searchPrinter(it))
                .map(it -> {
                    // 每找到一台打印机即通知 RN 端
                    JSONObject json = JsonParser.parseJsonObject(JSON.toJSONString(it));
                    getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("searchPrinterResult", Arguments.makeNativeMap(json));
                    // Returning the JSON lets toList gather every printer found. The promise then
                    // resolves once with the whole array after the search Observable completes;
                    // for example, two printers give two searchPrinterResult events and then one
                    // two-element array.
                    return json;
                })
                .toList()
                .doOnNext(it -> promise.resolve(Arguments.makeNativeArray(it)))
                .doOnError(it -> promise.reject("-1", it.getMessage(), it))
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void unregisterDriverStatusListener(Promise promise) {
        // Only the unregistration that brings the count to 0 detaches the listener. For example,
        // two registers make it 2; the first unregister leaves 1 and keeps the listener attached,
        // and the second reaches 0 and removes it.
        if (listenerCountRef.decrementAndGet() == 0) {
            BundlePlatform.getService(PrinterService.class).unregisterDriverStatusListener(driverStatusListener);
        }

        promise.resolve(null);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
