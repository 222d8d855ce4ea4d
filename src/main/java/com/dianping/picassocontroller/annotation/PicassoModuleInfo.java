/*
 * Indexes a module class's public methods that carry PCSBMethod under their exported names. toJson
 * publishes those names and the stringify flag as a JSON object, and getMethod resolves a method
 * by the same name. Because the table is a HashMap, the order of names in the "methods" array is
 * not fixed.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注释module的相关反射信息
 * */
public class PicassoModuleInfo {
    /**
     * Keys are the annotation name, or the Java method name when the annotation's name is empty. A
     * repeated key, from overloads or shared names, keeps whichever method getMethods returned
     * last.
     */
    private Map<String, Method> methodMap = new HashMap<>();
    private Class moduleClass;
    /**
     * A public field that defaults to false; in this class it is only read by toJson.
     */
    public boolean stringify = false;

    public PicassoModuleInfo(Class clazz) {
        moduleClass = clazz;
        Method[] methods = clazz.getMethods();
        if (methods != null) {
            for (Method method : methods) {
                // getMethods covers public methods, including inherited ones, so non-public
                // annotated methods are never indexed.
                PCSBMethod annotation = method.getAnnotation(PCSBMethod.class);
                if (annotation != null) {
                    if (TextUtils.isEmpty(annotation.name())) {
                        methodMap.put(method.getName(), method);
                    } else {
                        methodMap.put(annotation.name(), method);
                    }

                }
            }
        }
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        JSONArray methods = new JSONArray();
        for (String name : methodMap.keySet()) {
            methods.put(name);
        }
        try {
            object.put("methods", methods);
            object.put("stringify", stringify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public Method getMethod(String name) {
        // Returns null for a name that no annotated method was registered under.
        return methodMap.get(name);
    }

    public Class getModuleClass() {
        return moduleClass;
    }
}
