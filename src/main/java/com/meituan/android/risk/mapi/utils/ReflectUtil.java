/*
 * Names of classes, methods and fields in other SDKs, and the reflection helpers that reach them.
 * Each helper checks its inputs, resolves the target by name, and on any Exception logs to Logan
 * through LogTracker and returns null or false, so callers test results instead of catching.
 * Static lookups reach public methods only, while instance lookups also reach non-public ones via
 * setAccessible.
 */
package com.meituan.android.risk.mapi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.monitor.log.LogTracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    public static final String GET_INSTANCE_METHOD = "getInstance";
    public static final String TOKEN_FIELD_NAME = "token";
    public static final String USER_IDENTIFIER_FIELD = "userIdentifier";
    public static final String EPASSPORT_SDK_MANAGER_CLASS = "com.meituan.epassport.base.EPassportSdkManager";
    public static final String GET_ACCOUNT_METHOD = "getAccount";
    public static final String GET_TOKEN_METHOD = "getToken";
    public static final String GET_BIZ_ACCT_ID_METHOD = "getBizAcctId";
    public static final String YODA_CONFIRM_CLASS = "com.meituan.android.yoda.YodaConfirm";
    public static final String YODA_RESPONSE_LISTENER_CLASS = "com.meituan.android.yoda.YodaResponseListener";
    public static final String DP_PACKAGE_NAME = "com.dianping.v1";
    public static final String GET_INSTANCE_STATIC_NAME = "getInstance";
    public static final String GET_UUID_CLASS = "com.meituan.uuid.GetUUID";
    public static final String GET_UUID_METHOD = "getUUID";
    public static final String GET_SYNC_UUID_METHOD = "getSyncUUID";
    public static final String UUID_LISTENER_CLASS = "com.meituan.uuid.UUIDListener";
    public static final String ENVIRONMENT_CLASS = "com.dianping.app.Environment";
    public static final String UUID_FIELD = "uuid";
    public static final String API_ANALYZER_CLASS = "com.meituan.android.singleton.ApiAnalyzerProcessorSingleton";
    public static final String GET_ANALYZER_INSTANCE_METHOD = "getAnalyzerInstance";
    public static final String APPEND_ANALYZE_PARAMS_METHOD = "appendAnalyzeParams";
    public static final String MAPI_SERVICE_CONFIG_CLASS = "com.dianping.dataservice.mapi.MApiServiceConfig";
    public static final String GET_PROVIDER_METHOD = "getProvider";
    public static final String DPID_FIELD = "dpid";
    public static final String DP_ID_MANAGER_CLASS = "com.dianping.app.DpIdManager";
    public static final String GET_DPID_METHOD = "getDpid";
    public static final String IS_INTERCEPT_READY_METHOD = "isInterceptReady";
    public static final String GET_VERSION_METHOD = "getVersion";


    public static final String USER_CENTER_CLASS = "com.meituan.passport.UserCenter";
    public static final String GET_USER_CENTER_INSTANCE_METHOD = "getInstance";
    public static final String GET_USER_METHOD = "getUser";
    public static final String TOKEN_FIELD = "token";
    public static final String ID_FIELD = "id";

    public static final String DEFAULT_ACCOUNT_SERVICE_CLASS = "com.dianping.accountservice.impl.DefaultAccountService";

    /**
     * Uses the hidden ActivityThread API: the static currentActivityThread(), then
     * getSystemContext() on its result. Any failure, including a missing method, returns null,
     * which callers treat as no context.
     */
    public static Context getSystemContext() {
        Class<?> activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            // The receiver is ignored for a static method; if no thread exists yet the result is
            // null and the next getClass throws, which the catch turns into null.
            Object activityThread = currentActivityThreadMethod.invoke(activityThreadClass);
            Method getSystemContextMethod = activityThread.getClass().getMethod("getSystemContext");
            return (Context) getSystemContextMethod.invoke(activityThread);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Walks from the runtime class up through its superclasses, stopping before Object, and
     * returns the first method declared with exactly these parameter types, so methods of Object
     * itself and interface default methods are not found.
     */
    private static Method findDeclaredMethod(Object target, String method, Class<?>... paramTypes) {
        if (target == null || TextUtils.isEmpty(method)) {
            return null;
        }
        Class<?> clazz = target.getClass();
        Method ret = null;
        while (clazz != Object.class) {
            try {
                // getDeclaredMethod throws NoSuchMethodException rather than returning null, so
                // the catch is what moves the search on to the superclass.
                ret = clazz.getDeclaredMethod(method, paramTypes);
                if (ret != null) {
                    break;
                }
            } catch (Exception ignored) {
            }
            clazz = clazz.getSuperclass();
        }
        return ret;
    }

    /**
     * Returns null for invalid input, mismatched lengths, a method not found or a failed call, and
     * also when the method returns null or is void. Callers cannot tell these apart. setAccessible
     * lets private methods and methods of non-public classes be called.
     */
    public static Object invokeObjectMethod(String methodName, Object object, Class[] paramTypes, Object[] args) {
        if (object == null
                || TextUtils.isEmpty(methodName)
                || paramTypes == null
                || args == null
                || paramTypes.length != args.length) {
            return null;
        }
        Object ret = null;
        try {
            // Parameter types must match the declaration exactly; e.g. new Class[]{} finds only a
            // no-argument overload.
            Method method = findDeclaredMethod(object, methodName, paramTypes);
            if (method != null) {
                method.setAccessible(true);
                ret = method.invoke(object, args);
            }
        } catch (Exception ex) {
            LogTracker.logError("invokeObjectMethod", "methodName = " + methodName + ", exception = " + ex.toString(), true);
        }
        return ret;
    }

    /**
     * Calls a public no-argument static method found with getMethod, which includes public methods
     * inherited from superclasses; Class.forName also initialises the class on first use.
     */
    public static Object invokeStaticMethod(String className, String methodName) {
        if (TextUtils.isEmpty(className)
                || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Object object = null;
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName);
            if (method != null) {
                // The Class object passed as receiver is ignored for a static method; for an
                // instance method invoke throws and the result is null.
                object = method.invoke(clazz);
            }
        } catch (Exception ex) {
            LogTracker.logError("invokeStaticMethod", className + "." + methodName + ", exception = " + ex.toString(), true);
        }
        return object;
    }

    /**
     * Like invokeStaticMethod but with arguments; the types go to getMethod unchanged, so they
     * must match the declaration exactly and pair one to one with args, e.g. one Context type with
     * one Context argument.
     */
    public static Object invokeStaticMethodWithParam(String className, String methodName, Class[] paramTypes, Object[] args) {
        if (TextUtils.isEmpty(className)
                || TextUtils.isEmpty(methodName)
                || paramTypes == null
                || args == null
                || paramTypes.length != args.length) {
            return null;
        }
        Object object = null;
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, paramTypes);
            if (method != null) {
                object = method.invoke(clazz, args);
            }
        } catch (Exception ex) {
            LogTracker.logError("invokeStaticMethodWithParam", className + "." + methodName + ", exception = " + ex.toString(), true);
        }
        return object;
    }


    /**
     * Class.forName both loads and initialises the class, so checking existence can run its static
     * initialiser; any Exception, usually ClassNotFoundException, gives false.
     */
    public static boolean isClassExist(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        boolean result = true;
        try {
            Class.forName(className);
        } catch (Exception ex) {
            LogTracker.logError("isClassExist", "exception = " + ex.toString(), true);
            result =false;
        }
        return result;
    }

    /**
     * A null context falls back to the system context; if that is also unavailable the answer is
     * false.
     */
    public static boolean isDpApp(Context context) {
        if (context == null) {
            context = getSystemContext();
            if (context == null) {
                return false;
            }
        }
        if (DP_PACKAGE_NAME.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public static Object getObjectField(String filedName, Object object){
        Object filedObj = null;
        if (object == null || TextUtils.isEmpty(filedName)){
            return filedObj;
        }
        try {
            // getDeclaredField looks only at the runtime class, not its superclasses, so a field
            // inherited from a parent class throws, is logged and yields null.
            Field field = object.getClass().getDeclaredField(filedName);
            if (field != null){
                field.setAccessible(true);
                filedObj = field.get(object);
            }
        } catch (Exception e){
            LogTracker.logError("takeObjectField", "memberName = " + filedName + ", exception = " + e.toString(), true);
        }
        return filedObj;
    }
}
