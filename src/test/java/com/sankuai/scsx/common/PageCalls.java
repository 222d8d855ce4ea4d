package com.sankuai.scsx.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.saas.foundation.knb.ui.KNBActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Calls from the page shown, as its JS would make them ({@code NAME.method(JSON args)}): on an MRN
 * screen a native module's {@code @ReactMethod}, the module found by its JS name in the page's own
 * React instance, the arguments converted as the bridge converts them; on a KNB screen the JS
 * bridge handler the app registered under {@code NAME.method}. Prints what reaches the promise (or
 * what a synchronous method returns, or the handler's answer), and the rejection.
 */
final class PageCalls {

    private final Activity activity;
    private CatalystInstance catalyst;

    PageCalls(Activity activity) {
        this.activity = activity;
    }

    /** One call; {@code settle} lets the work it starts run before the next call. */
    void call(String call, Runnable settle) {
        System.out.println("-- call " + call);
        int open = call.indexOf('(');
        int dot = open < 0 ? -1 : call.lastIndexOf('.', open);
        if (dot < 0 || !call.endsWith(")")) {
            System.out.println("   not NAME.method(JSON args)");
            return;
        }
        String name = call.substring(0, dot).trim();
        String method = call.substring(dot + 1, open).trim();
        List<Object> args;
        try {
            args = toJava(new JSONArray("[" + call.substring(open + 1, call.length() - 1) + "]"));
        } catch (JSONException e) {
            System.out.println("   the arguments are not JSON: " + e.getMessage());
            return;
        }
        if (activity instanceof KNBActivity) {
            callHandler(name + "." + method, args);
        } else {
            callModule(name, method, args);
        }
        settle.run();
    }

    // ---- MRN: native modules of the page's React instance ----

    private void callModule(String name, String methodName, List<Object> args) {
        NativeModule module = modules().getNativeModule(name);
        if (module == null) {
            System.out.println("   no native module is named " + name);
            return;
        }
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            System.out.println("   " + name + " has no @ReactMethod " + methodName);
            return;
        }
        // As the bridge: each JS argument goes to the next parameter; a promise parameter takes
        // the page's resolve and reject, a callback parameter the page's function (here ones that
        // print what they get, the callbacks by their number among the method's callbacks).
        Class<?>[] types = method.getParameterTypes();
        ReadableArray jsArgs = Arguments.makeNativeArray(args);
        int expected = 0;
        for (Class<?> type : types) {
            expected += type == Promise.class || type == Callback.class ? 0 : 1;
        }
        if (expected != jsArgs.size()) {
            System.out.println("   " + name + "." + methodName + " got " + jsArgs.size() + " arguments, expected " + expected);
            return;
        }
        Object[] values = new Object[types.length];
        int next = 0;
        int callbacks = 0;
        for (int i = 0; i < types.length; i++) {
            try {
                values[i] = types[i] == Promise.class ? new PrintingPromise()
                        : types[i] == Callback.class ? printingCallback(++callbacks)
                        : argument(types[i], jsArgs, next++);
            } catch (RuntimeException e) {
                System.out.println("   argument " + (next - 1) + " (" + types[i].getSimpleName() + "): " + e);
                return;
            }
        }
        try {
            Object value = method.invoke(module, values);
            if (method.getAnnotation(ReactMethod.class).isBlockingSynchronousMethod()) {
                // a synchronous method's value is what the page's JS call returns
                System.out.println("   return: " + json(value));
            }
        } catch (InvocationTargetException e) {
            System.out.println("   threw " + e.getCause());
        } catch (IllegalAccessException e) {
            System.out.println("   can't call it: " + e);
        }
    }

    private static Object argument(Class<?> type, ReadableArray jsArgs, int index) {
        if (type == boolean.class || type == Boolean.class) {
            return jsArgs.getBoolean(index);
        } else if (type == double.class || type == Double.class) {
            return jsArgs.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return (float) jsArgs.getDouble(index);
        } else if (type == int.class || type == Integer.class) {
            return (int) jsArgs.getDouble(index);
        } else if (type == String.class) {
            return jsArgs.getString(index);
        } else if (type == ReadableMap.class) {
            return jsArgs.getMap(index);
        } else if (type == ReadableArray.class) {
            return jsArgs.getArray(index);
        }
        throw new IllegalArgumentException("the bridge passes no " + type.getName());
    }

    /**
     * The native modules of the shown page's own React instance. A page whose bundle is not
     * installed on this host (the start's MRN pages) has none: MRN's engine creates one for its
     * bundle, with the packages it gives every page's instance.
     */
    private CatalystInstance modules() {
        if (catalyst == null) {
            MRNInstance instance = activity instanceof MRNBaseActivity ? ((MRNBaseActivity) activity).getMRNInstance() : null;
            if (instance == null) {
                String bundleName = activity instanceof MRNBaseActivity ? ((MRNBaseActivity) activity).getName() : null;
                instance = MRNInstanceManager.getInstance().createInstance(activity, new MRNBundle(bundleName, null));
                instance.getReactInstanceManager().onHostResume(activity);
                MADE.put(activity, instance.getReactInstanceManager());
            }
            catalyst = instance.getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
        }
        return catalyst;
    }

    /** The instances made for pages that have none of their own (modules()), by page. */
    private static final Map<Activity, ReactInstanceManager> MADE = new WeakHashMap<>();

    /**
     * A result that reaches {@code page} (an activity it started finished) reaches the instance
     * made for it too, as a page's own instance gets it from its container.
     */
    static void activityResult(Activity page, int requestCode, int resultCode, Intent data) {
        ReactInstanceManager manager = MADE.get(page);
        if (manager != null) {
            manager.onActivityResult(page, requestCode, resultCode, data);
        }
    }

    private static Callback printingCallback(int number) {
        return values -> {
            StringBuilder printed = new StringBuilder();
            for (Object value : values) {
                printed.append(printed.length() == 0 ? "" : ", ").append(json(value));
            }
            System.out.println("   callback " + number + ": " + printed);
        };
    }

    private static final class PrintingPromise implements Promise {
        @Override
        public void resolve(Object value) {
            System.out.println("   resolve: " + json(value));
        }

        @Override
        public void reject(String code, String message) {
            reject(code, message, (Throwable) null);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            reject(code, throwable.getMessage(), throwable);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            System.out.println("   reject: " + code + ", " + message + (throwable == null ? "" : " (" + throwable + ")"));
        }

        @Override
        public void reject(Throwable throwable) {
            reject("EUNSPECIFIED", throwable.getMessage(), throwable);
        }
    }

    // ---- KNB: the JS bridge handlers the app registered ----

    private void callHandler(String method, List<Object> args) {
        BaseJsHandler handler = handler(method);
        if (handler == null) {
            System.out.println("   no JS bridge handler is registered as " + method);
            return;
        }
        BaseJsHandler.JsBean bean = new BaseJsHandler.JsBean();
        bean.method = method;
        bean.callbackId = "1";
        if (!args.isEmpty() && args.get(0) instanceof Map) {
            bean.argsJson = new JSONObject((Map<?, ?>) args.get(0));
        }
        JsHost host = new JsHost() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public String getUrl() {
                // The web page's address: the link's url parameter, as the KNB screen was opened.
                Uri link = activity.getIntent() == null ? null : activity.getIntent().getData();
                String url = link == null ? null : link.getQueryParameter("url");
                return url != null || link == null ? url : link.toString();
            }
        };
        handler.attach(host, bean, (callbackId, result) -> System.out.println("   answer: " + result));
        try {
            handler.exec();
        } catch (RuntimeException e) {
            System.out.println("   threw " + e);
        }
    }

    private static BaseJsHandler handler(String method) {
        Class<? extends BaseJsHandler> type = JsHandlerFactory.getJsHandlerClass(method);
        if (type == null && method.startsWith("KNB.")) {
            // The container's own bridges, which a page calls on its KNB object.
            type = JsHandlerFactory.getJsHandlerClass(method.substring("KNB.".length()));
        }
        if (type != null) {
            try {
                return type.newInstance();
            } catch (ReflectiveOperationException e) {
                System.out.println("   can't create " + type.getName() + ": " + e);
                return null;
            }
        }
        List<BaseJsHandler> listed = ServiceLoader.loadServices(BaseJsHandler.class, method);
        return listed == null || listed.isEmpty() ? null : listed.get(0);
    }

    // ---- values ----

    private static List<Object> toJava(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.get(i)));
        }
        return list;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            return toJava((JSONArray) value);
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static String json(Object value) {
        if (value instanceof ReadableMap) {
            value = ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            value = ((ReadableArray) value).toArrayList();
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        Object wrapped = JSONObject.wrap(value);
        return String.valueOf(wrapped == null ? value : wrapped);
    }
}
