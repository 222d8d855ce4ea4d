/*
 * Gathers the class, method and field names the module looks up reflectively, and small helpers
 * that find and call them. The instance helpers search the object's runtime class and its
 * superclasses, the static helpers use public methods only, and every helper logs a failure
 * through LogTracker and returns null or false instead of throwing. getSystemContext supplies a
 * fallback Context when callers pass none, and isDianpingApp compares a context's package name
 * with appPackageName.
 */
package com.meituan.android.risk.mtretrofit.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static final String getInstanceMethod = "getInstance";

    public static final String epassportSdkManagerClass = "com.meituan.epassport.base.EPassportSdkManager";

    public static final String getAccountMethod = "getAccount";

    public static final String getTokenMethod = "getToken";

    public static final String getBizAcctIdMethod = "getBizAcctId";

    public static final String yodaConfirmClass = "com.meituan.android.yoda.YodaConfirm";

    public static final String yodaResponseListenerClass = "com.meituan.android.yoda.YodaResponseListener";

    public static final String appPackageName = "com.dianping.v1";

    public static final String instanceMethodName = "getInstance";

    public static final String getUuidClass = "com.meituan.uuid.GetUUID";

    public static final String getUuidMethod = "getUUID";

    public static final String getSyncUuidMethod = "getSyncUUID";

    public static final String uuidListenerClass = "com.meituan.uuid.UUIDListener";

    public static final String environmentClass = "com.dianping.app.Environment";

    public static final String uuidField = "uuid";

    public static final String apiAnalyzerClass = "com.meituan.android.singleton.ApiAnalyzerProcessorSingleton";

    public static final String getAnalyzerMethod = "getAnalyzerInstance";

    public static final String appendAnalyzeParamsMethod = "appendAnalyzeParams";

    public static final String mapiServiceConfigClass = "com.dianping.dataservice.mapi.MApiServiceConfig";

    public static final String getProviderMethod = "getProvider";

    public static final String dpidField = "dpid";

    public static final String dpIdManagerClass = "com.dianping.app.DpIdManager";

    public static final String userIdentifierMember = "userIdentifier";


    public static final String tokenMember = "token";
    public static final String getDpidMethod = "getDpid";

    public static final String isInterceptReadyMethod="isInterceptReady";

    public static final String getVersionMethod="getVersion";


    public static final String userCenterClass = "com.meituan.passport.UserCenter";

    public static final String userCenterGetInstance = "getInstance";

    public static final String getUserMethod = "getUser";

    public static final String tokenProperty = "token";

    public static final String idMember = "id";

    public static final String defaultAccountServiceClass = "com.dianping.accountservice.impl.DefaultAccountService";




    /**
     * Calls ActivityThread.currentActivityThread() and then getSystemContext() on the result; any
     * failure, including a null thread object, leaves the result null.
     */
    public static Context getSystemContext()  {
        Context ret=null;
        try {
            // 通过反射ActivityThread获取系统Context
            Class clazz = Class.forName("android.app.ActivityThread");
            // The receiver passed to invoke is ignored for a static method.
            Object object = clazz.getMethod("currentActivityThread").invoke(clazz);
            ret = (Context) object.getClass().getMethod("getSystemContext").invoke(object);

        } catch ( Exception e) {
        }
        return ret;
    }

    public static boolean isDianpingApp(Context context){
        // A null context is replaced by the system context; if none can be found the answer is
        // false.
        if (context == null) {
            context = ReflectUtil.getSystemContext();
            if (context == null) {
                return false;
            }
        }
        if(ReflectUtil.appPackageName.equals(context.getPackageName())){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Walks from the runtime class up through its superclasses and stops before Object, returning
     * the first declared match of any visibility; methods declared only on Object are not found,
     * and null is returned when nothing matches.
     */
    private static Method findMethod(Object obj, String methodName, Class<?>... parameterTypes) {
        if (obj == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Method mTarget = null;
        // 遍历该对象上溯到Object的所有类，获取所有Method
        for (Class<?> tempCla = obj.getClass();
             tempCla != Object.class; tempCla = tempCla.getSuperclass()) {
            try {
                mTarget = tempCla.getDeclaredMethod(methodName, parameterTypes);
                return mTarget;
            } catch (Exception e) {
                // 在父类中未找到method，继续从父类中获取
            }
        }
        return mTarget;
    }

    public static Object invokeMethod(String methodName, Object object, Class[] parameterTypes, Object[] parameterValues) {
        Object retObj = null;
        // A null object, empty name, null array or arrays of different lengths give null without
        // any log entry.
        if (object != null && !TextUtils.isEmpty(methodName) && null != parameterTypes && null != parameterValues && parameterTypes.length == parameterValues.length) {
            try {
                Method method = findMethod(object, methodName, parameterTypes);
                if (method != null) {
                    // Needed so private or package-private methods found by findMethod can be
                    // called.
                    method.setAccessible(true);
                    retObj = method.invoke(object, parameterValues);
                }
            } catch (Exception e) {
                LogTracker.logError("invokeObjectMethod", "methodName = " + methodName + ", exception = " + e.toString(),true);
            }
        }
        return retObj;
    }

    /**
     * Invokes a public no-argument static method, inherited ones included, found with
     * Class.getMethod; a missing class or method is logged and gives null.
     */
    public static Object invokeStaticMethod(String clsName, String methodName) {
        Object retObj = null;
        if (!TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(methodName)) {
            try {
                Class<?> cls = Class.forName(clsName);
                Method method = cls.getMethod(methodName);
                if (method != null) {
                    retObj = method.invoke(cls);
                }
            } catch (Exception e) {
                LogTracker.logError("invokeStaticMethod", clsName + "." + methodName + ", exception = " + e.toString(), true);
            }
        }
        return retObj;
    }

    /**
     * Same as invokeStaticMethod but with parameter types and values that must be non-null and of
     * equal length; otherwise null is returned without logging.
     */
    public static Object invokeStaticMethodWithParams(String clsName, String methodName, Class[] parameterTypes, Object[] parameterValues) {
        Object retObj = null;
        if (!TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(methodName) && null != parameterTypes && null != parameterValues && parameterTypes.length == parameterValues.length) {
            try {
                Class<?> cls = Class.forName(clsName);
                Method method = cls.getMethod(methodName, parameterTypes);
                if (method != null) {
                    retObj = method.invoke(cls, parameterValues);
                }
            } catch (Exception e) {
                LogTracker.logError("invokeStaticMethodWithParam", clsName + "." + methodName + ", exception = " + e.toString(),true);
            }
        }
        return retObj;
    }

    /**
     * Class.forName also runs the class's static initialiser when it loads it, and every lookup of
     * an absent class writes a Logan entry.
     */
    public static boolean isClassExist(String clsName) {
        if (TextUtils.isEmpty(clsName)) {
            return false;
        }
        try {
            Class.forName(clsName);
            return true;
        } catch (Exception e) {
            LogTracker.logError("isClassExist", "exception = " + e.toString(),true);
            return false;
        }
    }

    /**
     * Looks only at fields declared on the runtime class itself, of any visibility; a field
     * inherited from a superclass is not found and gives null after a log entry.
     */
    public static Object getFieldValue(String memberName, Object object) {
        Object retObj = null;
        if (object != null && !TextUtils.isEmpty(memberName)) {
            try {
                Field memberField = object.getClass().getDeclaredField(memberName);
                if (memberField != null) {
                    memberField.setAccessible(true);
                    retObj = memberField.get(object);
                }
            } catch (Exception e) {
                LogTracker.logError("takeObjectField", "memberName = " + memberName + ", exception = " + e.toString(),true);
            }
        }
        return retObj;
    }
}
