/*
 * Holds one MSI ApiPortal per React context. The constructor builds the portal from four pieces:
 * the MRN container context, the file provider, an activity context that reads the React context's
 * current activity, and an event dispatcher that emits into JS. It then passes the host's
 * lifecycle on to the portal. Both JS entry points turn the JS string into a StringRequestData
 * through request() and hand it to that same portal, either asynchronously with callbacks or
 * synchronously with a returned string.
 */
package com.meituan.android.mrn.module.msi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.msi.MRNParamParserUtils;
import com.meituan.msi.ApiPortal;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.BroadcastEvent;
import com.meituan.msi.bean.EventType;
import com.meituan.msi.bean.StringRequestData;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.context.IActivityResultCallBack;
import com.meituan.msi.dispather.IEventDispatcher;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * An MRN page's bridge to MSI: the page's JS calls MSI APIs by name through it (each call the JSON
 * of name, scope and args, as MSI's portal reads it), gets the portal's answer (code, msg, data)
 * and receives MSI events as "msi.event"; a file path it passes is one of its container's files
 * ({@link MRNContainerFileProvider}). MSI views of the page are made through its portal, and
 * the portal hears the page host's resume, pause and destroy.
 */
@ReactModule(name = MSIBridgeModule.NAME)
public class MSIBridgeModule extends ReactContextBaseJavaModule {
    /**
     * JS finds the module under this name, through getName and the annotation, not under the class
     * name.
     */
    public static final String NAME = "MSIModule";
    static final String EVENT_NAME = "msi.event";
    /**
     * Keeps Map's type arguments through an anonymous TypeToken subclass, because Map.class alone
     * erases them; it is built once and shared by every request() call.
     */
    private static final Type PARAMS_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    /**
     * Built once in the constructor and kept for the module's life; getApiPortal hands out this
     * same instance.
     */
    private final ApiPortal apiPortal;

    public MSIBridgeModule(final ReactApplicationContext reactContext) {
        super(reactContext);
        // The activity and event pieces read reactContext at each call, so they follow whichever
        // activity and React instance are current at that moment.
        apiPortal = new ApiPortal.Builder()
                .setContainerContext(new MRNContainerContextImpl(reactContext))
                .setFileProvider(new MRNContainerFileProvider(reactContext))
                .setActivityContext(new IActivityContext() {
                    @Override
                    public Activity getActivity() {
                        // May be null while no activity is attached to the context.
                        return reactContext.getCurrentActivity();
                    }

                    @Override
                    public Context getContext() {
                        return reactContext;
                    }

                    @Override
                    public Lifecycle.State getLifecycleState() {
                        Activity activity = reactContext.getCurrentActivity();
                        // Only an activity that is a LifecycleOwner has a state; for any other
                        // activity, or with no activity, the answer is null.
                        return activity instanceof androidx.lifecycle.LifecycleOwner
                                ? ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle().getCurrentState() : null;
                    }

                    @Override
                    public void startActivityForResult(final int requestCode, Intent intent, final IActivityResultCallBack callBack) {
                        Activity activity = reactContext.getCurrentActivity();
                        // With no activity nothing is started, and the callback, if there is one,
                        // gets code -1 at once.
                        if (activity == null) {
                            if (callBack != null) {
                                callBack.onFail(-1, "activity not found");
                            }
                            return;
                        }
                        // The listener is added before the activity starts, so the result cannot
                        // arrive unheard; without a callback no listener is added and the result
                        // is dropped.
                        ActivityEventListener listener = null;
                        if (callBack != null) {
                            listener = new ActivityEventListener() {
                                @Override
                                public void onActivityResult(Activity activity, int code, int resultCode, Intent data) {
                                    // Results for other request codes pass by and leave the
                                    // listener registered; a match removes it before calling back,
                                    // so each callback hears at most one result.
                                    if (code == requestCode) {
                                        reactContext.removeActivityEventListener(this);
                                        callBack.onResult(resultCode, data);
                                    }
                                }

                                @Override
                                public void onNewIntent(Intent intent) {
                                }
                            };
                            reactContext.addActivityEventListener(listener);
                        }
                        try {
                            activity.startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            // Removing the listener here means a failed start leaves none behind,
                            // and the exception still reaches the caller.
                            if (listener != null) {
                                reactContext.removeActivityEventListener(listener);
                            }
                            throw e;
                        }
                    }
                })
                .setEventDispatcher(new IEventDispatcher() {
                    @Override
                    public void dispatch(EventType type, String name, String data, BroadcastEvent event) {
                        // Events are dropped while the React instance is not active; only the data
                        // string reaches JS, not the type, name or broadcast event.
                        if (reactContext.hasActiveCatalystInstance()) {
                            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, data);
                        }
                    }

                    @Override
                    public void dispatchInner(String to, String eventName) {
                    }
                })
                .build();
        // Resume, pause and destroy of the host screen are passed straight on to the portal.
        reactContext.addLifecycleEventListener(new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                apiPortal.onResume();
            }

            @Override
            public void onHostPause() {
                apiPortal.onPause();
            }

            @Override
            public void onHostDestroy() {
                apiPortal.onDestroy();
            }
        });
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    public ApiPortal getApiPortal() {
        return apiPortal;
    }

    /**
     * Calls the API; its answer goes to success, or to failure when it fails.
     */
    @ReactMethod
    public void invoke(String params, Callback success, Callback failure) {
        doInvokeApi(params, success, failure);
    }

    /**
     * Calls the API on the JS thread and returns its answer.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String syncInvoke(String params) {
        // Blocks the JS thread until the portal answers, so a slow API holds up the page's JS.
        return apiPortal.syncInvoke(request(params));
    }

    public void doInvokeApi(String params, final Callback success, final Callback failure) {
        // The result string goes to the callback that matches onSuccess or onFail; a null callback
        // drops that answer.
        apiPortal.asyncInvoke(request(params), new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (success != null) {
                    success.invoke(result);
                }
            }

            @Override
            public void onFail(String result) {
                if (failure != null) {
                    failure.invoke(result);
                }
            }
        });
    }

    private static StringRequestData request(String params) {
        Map<String, Object> fields = null;
        try {
            // Parses the JSON string into a map of its top-level fields; for example
            // {"name":"a","scope":"b","args":{}} gives the keys name, scope and args.
            fields = MRNParamParserUtils.fromJson(params, PARAMS_TYPE);
        } catch (RuntimeException e) {
            // not JSON: the portal answers that the params are empty
        }
        return new StringRequestData.Builder()
                .setTimeout(System.currentTimeMillis())
                .setParams(fields)
                .build();
    }
}
