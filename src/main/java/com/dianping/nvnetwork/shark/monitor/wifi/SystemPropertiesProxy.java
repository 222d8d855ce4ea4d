/*
 * Reads an Android system property through reflection on the android.os.SystemProperties class,
 * and falls back to a default when the class or its get method cannot be reached.
 */
package com.dianping.nvnetwork.shark.monitor.wifi;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemPropertiesProxy {


    SystemPropertiesProxy() {
    }

    /**
     * Loads the class with the context's class loader and calls its two-argument get(String,
     * String), passing the Class object as the receiver. An IllegalArgumentException is rethrown,
     * while every other exception yields defValue.
     */
    public static String getSystemProperty(Context context, String propName, String defValue) throws IllegalArgumentException {
        String value = null;

        try {
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            //Parameters Types
            Class[] paramTypes = new Class[]{String.class, String.class};
            Method get = SystemProperties.getMethod("get", paramTypes);
            //Parameters
            Object[] params = new Object[]{propName, defValue};
            value = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            value = defValue;
        }

        return value;
    }
}
