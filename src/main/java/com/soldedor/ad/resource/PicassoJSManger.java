/*
 * Holds Picasso script texts as a key-to-script map in a lazily created singleton; setData
 * replaces the map, getScript looks one up, and clear drops it.
 */
package com.soldedor.ad.resource;

import java.util.HashMap;

/**
 * Picasso脚本内容manager
 */
public class PicassoJSManger {

    /**
     * 脚本内容
     */
    private HashMap<String, String> jsMap = null;
    /**
     * 单例
     */
    private static PicassoJSManger instance = null;


    private PicassoJSManger() {

    }


    public static PicassoJSManger getInstance() {
        if (null == instance) {
            synchronized (PicassoJSManger.class) {
                if (null == instance) {
                    instance = new PicassoJSManger();
                }
            }
        }
        return instance;
    }

    /**
     * 设置数据
     */
    public void setData(HashMap<String, String> map) {
        // Copies the map, so later edits by the caller do not change the stored scripts; a null
        // map throws.
        jsMap = new HashMap<>(map);
    }

    /**
     * 获取全部数据
     */
    public HashMap<String, String> getData() {
        // Returns the stored map itself, or null before setData or after clear.
        return  jsMap;
    }
    /**
     * 是否有数据
     */
    public boolean hasData() {
        return jsMap != null && !jsMap.isEmpty();
    }

    /**
     * 根据key值返回数据
     */
    public String getScript(String key) {
        // Null when there is no data or the key is absent.
        if(hasData()) {
            return jsMap.get(key);
        } else {
            return null;

        }
    }


    public void clear() {
        jsMap = null;
    }

}
