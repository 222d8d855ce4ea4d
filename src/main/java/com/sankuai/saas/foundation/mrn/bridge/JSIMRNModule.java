/*
 * Installs native JSI bindings into the JavaScript runtime when the module is initialized.
 * initialize finds the JS message queue thread through the CatalystInstance and posts install onto
 * it. install loads the saas_jsi native library and passes the raw runtime pointer, with a new
 * SaaSNativeProvider, to nativeInstall. A missing instance or queue configuration makes initialize
 * return without installing.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.foundation.mrn.jsi.SaaSNativeProvider;

@ReactModule(name = JSIMRNModule.MODULE_NAME)
public class JSIMRNModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "saas_jsi";

    /**
     * Implemented in the saas_jsi library; jsContext is the runtime address held by
     * JavaScriptContextHolder.
     */
    private native void nativeInstall(long jsContext, SaaSNativeProvider provider);

    public JSIMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public void initialize() {

        CatalystInstance catalystInstance = getReactApplicationContext().getCatalystInstance();
        if (catalystInstance == null) {
            return;
        }
        ReactQueueConfiguration queueConfiguration = catalystInstance.getReactQueueConfiguration();
        if (queueConfiguration == null) {
            return;
        }
        // The cast requires the JS queue thread to be a MessageQueueThreadImpl.
        MessageQueueThreadImpl JSQueueThread = (MessageQueueThreadImpl) queueConfiguration.getJSQueueThread();
        //确保Runnable在js执行线程中执行
        JSQueueThread.runOnQueue(this::install);
    }

    public void install() {
        try{
            System.loadLibrary("saas_jsi");

            JavaScriptContextHolder jsContext = getReactApplicationContext().getJavaScriptContextHolder();
            SaaSNativeProvider nativeProvider = new SaaSNativeProvider();
            // A zero pointer means no runtime is attached, so binding is skipped and only logged.
            if (jsContext.get() != 0) {
                nativeInstall(jsContext.get(), nativeProvider);
                Log.i("saas_jsi", "Installing JSI Success");
            } else {
                Log.i("saas_jsi", "Failed Installing JSI");
            }
        } catch (Throwable e){
            Log.e("saas_jsi", "Failed to install JSI");
        }

    }



}
