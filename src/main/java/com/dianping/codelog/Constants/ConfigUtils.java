/*
 * Classifies a package or class name by whether it starts with one of four fixed prefixes.
 */
package com.dianping.codelog.Constants;

public class ConfigUtils {
    /**
     * 判断包名是否以指定的前缀开头
     *
     * @param name
     * @return true : 以其中一个前缀开头, 如 com.dianping.logan , 否则为false
     */
    public static boolean isKnownPackage(String name){
        // Null and empty names count as unknown. For example, "com.google.zxing.Result" matches,
        // while "com.google.gson.Gson" does not.
        if (null == name || name.isEmpty()){
            return false;
        }
        return name.startsWith("com.dianping.")
                || name.startsWith("com.meituan.")
                || name.startsWith("com.sankuai.")
                || name.startsWith("com.google.zxing.");
    }
}
