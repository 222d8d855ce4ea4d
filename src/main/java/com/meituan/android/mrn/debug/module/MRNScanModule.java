/*
 * Scans the class names in the installed APK for concrete NativeModule classes that are not
 * ViewManagers, builds each one with placeholder constructor arguments, and records its JS name,
 * constant types and @ReactMethod signatures. It also reads KNB handler names from
 * JsHandlerFactory's static METHOD_CLASS_MAP by reflection. The whole scan runs on a background
 * thread started by scanNativeModule. The promise receives a map from module name to
 * method-signature strings. The full ScanResult, grouped under "RN" and "KNB", is turned into JSON
 * with Gson, logged, and written to NativeModules.json in external storage.
 */
package com.meituan.android.mrn.debug.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.js.jshandler.JsHandler;
import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.view.ReactViewManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.soloader.SoLoader;
import com.sankuai.android.jarvis.Jarvis;

import dalvik.system.DexFile;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * React Native module registered under the JS name MRNScan.
 */
public class MRNScanModule extends ReactContextBaseJavaModule {

    /**
     * Base types used with isAssignableFrom to decide which scanned classes count as native
     * modules.
     */
    public static final Class NATIVE_MODULE_CLASS = NativeModule.class;
    public static final Class VIEW_MANAGER_CLASS = ViewManager.class;
    public static final Class KNB_BRIDGE_CLASS = JsHandler.class;

    /**
     * Kept so the anonymous Runnable can hand the context to SoLoader, DexFile, the module
     * constructors and the storage path lookup.
     */
    private ReactApplicationContext mContext;

    public MRNScanModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @Override
    public String getName() {
        return "MRNScan";
    }

    @ReactMethod
    public void scanNativeModule(final Promise promise) {
        // The scan runs off the calling thread, and the promise is settled from inside the worker
        // once it finishes.
        Jarvis.newThread("mrn_scan_module", new Runnable() {
            @Override
            public void run() {
                // scanResult gathers the detailed report that is written to file, while result is
                // the smaller map that goes back to JS.
                ScanResult scanResult = new ScanResult();

                WritableMap result = Arguments.createMap();
                DexFile df = null;
                try {
                    // SoLoader is set up before any class is loaded, because Class.forName below
                    // runs the static initializer of every scanned class.
                    SoLoader.init(mContext, false);
                    // Opens the installed APK so entries() can list the class names it contains;
                    // the finally block closes it.
                    df = new DexFile(mContext.getPackageCodePath());
                    FLog.d("[MainActivity@getClassName]", "getPackageCodePath(): " + mContext.getPackageCodePath());
                    Enumeration<String> iterator = df.entries();
                    if (iterator == null) {
                        Log.i("Orion", "[MRNScanModule@run] enumeration: " + iterator);
                        promise.reject("-1", "enumeration is null");
                    }
                    // Each entry is handled in its own try, so a class that fails to load or build
                    // is logged at the inner catch and the loop goes on.
                    while (iterator.hasMoreElements()) {
                        String className = iterator.nextElement();
                        try {
                            //判断是否继承自NativeModule
                            Class clazz = Class.forName(className);
                            // Keeps subclasses of NativeModule that are not view managers, and the
                            // != checks drop the base types themselves. For example, a class
                            // extending ReactContextBaseJavaModule passes, while a class extending
                            // SimpleViewManager fails the third test.
                            if (NATIVE_MODULE_CLASS.isAssignableFrom(clazz)
                                    && NATIVE_MODULE_CLASS != clazz
                                    && !VIEW_MANAGER_CLASS.isAssignableFrom(clazz)
                                    && VIEW_MANAGER_CLASS != clazz) {

                                // Abstract classes cannot be instantiated, so they are skipped
                                // before any constructor is tried.
                                if (Modifier.isAbstract(clazz.getModifiers())) {
                                    continue;
                                }

                                ScanResult.ReactModule reactModule = new ScanResult.ReactModule();

                                String moduleName;
                                try {
                                    // Only the first declared constructor is tried, and reflection
                                    // returns constructors in no particular order.
                                    Constructor[] constructors = clazz.getDeclaredConstructors();
                                    Constructor constructor = constructors[0];
                                    // Lets private or package-private constructors be called.
                                    constructor.setAccessible(true);
                                    Class<?>[] paramTypes = constructor.getParameterTypes();
                                    List<Object> paramsList = new ArrayList<>();
                                    // Builds one placeholder per parameter type. Any Context
                                    // subtype gets the application context, short gets a short 0,
                                    // and the other listed numeric primitives get a boxed int 0. A
                                    // ViewManagerResolver gets a stub, interfaces get null, and
                                    // any other class is built through its no-arg constructor.
                                    for (int i = 0, len = paramTypes.length; i < len; ++i) {
                                        if (Context.class.isAssignableFrom(paramTypes[i])) {
                                            paramsList.add(mContext);
                                        } else if (short.class == paramTypes[i]) {
                                            paramsList.add((short) 0);
                                        } else if (int.class == paramTypes[i]
                                                || float.class == paramTypes[i]
                                                || double.class == paramTypes[i]
                                                || short.class == paramTypes[i]
                                                || long.class == paramTypes[i]) {
                                            paramsList.add(0);
                                        } else if (UIManagerModule.ViewManagerResolver.class == paramTypes[i]) {
                                            // Stub resolver that maps every name to a fresh
                                            // ReactViewManager and lists only RCTView, so
                                            // UIManagerModule can be built without real view
                                            // managers.
                                            paramsList.add(new UIManagerModule.ViewManagerResolver() {
                                                @Nullable
                                                @Override
                                                public ViewManager getViewManager(String s) {
                                                    return new ReactViewManager();
                                                }

                                                @Override
                                                public List<String> getViewManagerNames() {
                                                    return Arrays.asList("RCTView");
                                                }

                                            });
                                        } else {
                                            if (paramTypes[i].isInterface()) {
                                                paramsList.add(null);
                                            } else {
                                                // Needs an accessible no-arg constructor; if it
                                                // throws, the catch below logs the class and skips
                                                // it.
                                                paramsList.add(paramTypes[i].newInstance());
                                            }
                                        }
                                    }
                                    // Runs the module's real constructor with the placeholders;
                                    // any throwable from here through getName sends the class to
                                    // the catch below.
                                    NativeModule nativeModule = (NativeModule) constructor.newInstance(paramsList.toArray());
                                    if (nativeModule instanceof BaseJavaModule) {
                                        // Only each constant's name and the runtime type of its
                                        // value are recorded, never the value itself. For example,
                                        // a constant VERSION with value "1.0" becomes
                                        // {"name":"VERSION","type":"String"}, and a null value
                                        // gets the type "null".
                                        Map<String, Object> constants = ((BaseJavaModule) nativeModule).getConstants();
                                        if (constants != null) {
                                            JsonObject jsonConst;
                                            for (String key : constants.keySet()) {
                                                jsonConst = new JsonObject();
                                                jsonConst.addProperty("name", key);
                                                jsonConst.addProperty("type", constants.get(key) == null ? "null" : constants.get(key).getClass().getSimpleName());
                                                reactModule.constants.add(jsonConst);
                                            }
                                        }
                                    }
                                    // The JS-visible name comes from getName(), not from the class
                                    // name.
                                    moduleName = nativeModule.getName();
                                } catch (Throwable e) {
                                    // A class that fails to construct or report its name is left
                                    // out of both the promise result and the report.
                                    Log.e("Orion", "[MRNScanModule@run] 1: " + clazz.getName() + " ," + Log.getStackTraceString(e));
                                    continue;
                                }

                                reactModule.name = moduleName;
                                ArrayList<ScanResult.ReactMethod> methods = new ArrayList<>();
                                // getDeclaredMethods covers only methods declared on this class,
                                // so @ReactMethod methods inherited from a superclass are not
                                // listed.
                                Method[] methodsArr = clazz.getDeclaredMethods();
                                WritableArray argumentsList = Arguments.createArray();
                                for (Method m : methodsArr) {
                                    if (m.getAnnotation(ReactMethod.class) != null) {
                                        ScanResult.ReactMethod method = new ScanResult.ReactMethod();
                                        method.methodName = m.getName();
                                        method.returnType = m.getReturnType().getSimpleName();
                                        // A method counts as async unless its annotation marks it
                                        // as a blocking synchronous method.
                                        method.isAsync = !m.getAnnotation(ReactMethod.class).isBlockingSynchronousMethod();
                                        ArrayList<String> params = new ArrayList<>();
                                        //作为签名 放入result中输出
                                        for (Class<?> cl : m.getParameterTypes()) {
                                            params.add(cl.getSimpleName());
                                        }
                                        // Each signature is the List.toString of the parameters'
                                        // simple names. For example, a method taking (String,
                                        // Promise) becomes "[String, Promise]".
                                        argumentsList.pushString(params.toString());
                                        method.parameterTypes = params;

                                        methods.add(method);
                                    }
                                }
                                reactModule.methods = methods;
                                // The map is keyed by JS name, so if two classes report the same
                                // name, the later array replaces the earlier one, while addModule
                                // still appends both.
                                result.putArray(moduleName, argumentsList);
                                scanResult.addModule(reactModule);
                            }
                        } catch (Throwable e) {
                            Log.e("Orion", "[MRNScanModule@run] 2: " + className + " : " + Log.getStackTraceString(e));
                        }
                    }

                    // Reads the private static handler map by reflection and keeps only its keys.
                    // If the class or field is absent, the outer catch logs it and the RN modules
                    // already gathered are kept.
                    Class<?> clazz = Class.forName("com.dianping.titans.js.JsHandlerFactory");
                    java.lang.reflect.Field jsHandlerMap = clazz.getDeclaredField("METHOD_CLASS_MAP");
                    jsHandlerMap.setAccessible(true);
                    Map<String,Class<JsHandler>> handlerMap = (HashMap<String,Class<JsHandler>>)jsHandlerMap.get(null);
                    for (String key : handlerMap.keySet()) {
                        ScanResult.KNBBridge bridge = new ScanResult.KNBBridge();
                        bridge.handlerName = key;
                        scanResult.addBridge(bridge);
                    }

                } catch (Throwable t) {
                    // A failure outside the per-class loop ends the scan early, but execution
                    // still reaches the resolve below with whatever was collected.
                    Log.e("Orion", "[MRNScanModule@run] 3: " + Log.getStackTraceString(t));
                } finally {
                    // Releases the DexFile whether the scan finished or threw.
                    if (df != null) {
                        try {
                            df.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Resolved before the file write, so JS gets the method map even if writing fails;
                // the map holds RN modules only, not KNB handler names.
                promise.resolve(result);
                Gson gson = new Gson();
                // Serializes the full report, KNB handlers included, from its public fields.
                String str = gson.toJson(scanResult);
                FLog.d("Orion", "[MRNScanModule@scanNativeModule]:" + str);

                String fileName = null;
                try {
                    // The path is resolved under the "mrn_default" channel name.
                    fileName = CIPStorageCenter.requestExternalFilePath(mContext, "mrn_default", "NativeModules.json").getAbsolutePath();
                    FLog.d("Orion", "[MRNScanModule@scanNativeModule] fileName: " + fileName);

                    // Passing false to the writer truncates the file, so each scan replaces the
                    // previous report.
                    FileWriter writer = new FileWriter(fileName, false);
                    try {
                        writer.write(str);
                    } finally {
                        // Closed in finally even if the write throws; IOExceptions here are only
                        // printed.
                        writer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Report model that Gson turns into JSON, with bridges grouped by type key.
     */
    public static class ScanResult {
        //工程版本
        public String buildTime;
        public String packageName;
        public String channel;
        public String appName;

        //bridge自身版本
        public String sdkVersion;

        //系统状态
        public String deviceModel;
        public String osVersion;

        //App版本
        public String appVersion;

        //统计
        public HashMap<String, ArrayList<Bridge>> bridgesByType = new HashMap<>();

        /**
         * Marker type that lets both bridge kinds share one list type.
         */
        public interface Bridge{
        }

        /**
         * Both keys are created up front, so addModule and addBridge can call get without a null
         * check.
         */
        public ScanResult() {
            bridgesByType.put("RN",new ArrayList<>());
            bridgesByType.put("KNB", new ArrayList<>());
        }

        public void addModule(ReactModule reactModule){
            bridgesByType.get("RN").add(reactModule);
        }

        public void addBridge(KNBBridge bridge){
            bridgesByType.get("KNB").add(bridge);
        }

        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /**
         * 对应一个NativeModule
         */
        public static class ReactModule implements Bridge {

            public String name;

            public ArrayList<String> args = new ArrayList<>();

            public ArrayList<ReactMethod> methods;

            /**
             * One JSON object per constant, with "name" and "type" properties.
             */
            public JsonArray constants = new JsonArray();

            /**
             * Equality and hash use only the JS module name, so two entries with the same name
             * compare equal.
             */
            @Override
            public boolean equals(Object o) {
                if (o instanceof ReactModule) {
                    return TextUtils.equals(((ReactModule) o).name, name);
                }
                return false;
            }

            @Override
            public int hashCode() {
                return name.hashCode();
            }

            @Override
            public String toString() {
                Gson gson = new Gson();
                return gson.toJson(this);
            }

        }

        /**
         * One entry per KNB handler name, compared and hashed by that name alone.
         */
        public static class KNBBridge implements Bridge {
            public String handlerName;

            @Override
            public boolean equals(Object o) {
                if(o instanceof  KNBBridge){
                    return TextUtils.equals(((KNBBridge) o).handlerName, handlerName);
                }

                return false;
            }

            @Override
            public int hashCode() {
                return handlerName.hashCode();
            }

            @Override
            public String toString() {
                Gson gson = new Gson();
                return gson.toJson(this);
            }
        }

        /**
         * 对应ReactModule 中的一个Method
         */
        public static class ReactMethod {
            public String methodName;
            public ArrayList<String> parameterTypes;
            public String returnType;
            /**
             * The scanner sets this from the annotation, so it stays false only for blocking
             * synchronous methods.
             */
            public boolean isAsync = false;

            @Override
            public String toString() {
                Gson gson = new Gson();
                return gson.toJson(this);
            }

        }

    }

}
