/*
 * Network-state queries that catch every Exception and fall back to an empty string or false
 * instead of failing.
 */
package com.sankuai.android.spawn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class description: 基础帮助类
 */
public class Utils {
   
    static final String EMPTY = "";
    
    /**
     * 获取移动网络接入方式extra信息
     * 
     * @param context
     * @return wap or net or empty
     */
    public static String getMobileExtraInfo(Context context) {
        // Stays empty when the context or service is missing, no mobile network info exists or its
        // extra info is null.
        String extraInfo = EMPTY;
        try {
            extraInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo();
        } catch (Exception e) {
        }
        if (extraInfo == null) {
            extraInfo = EMPTY;
        }
        return extraInfo;
    }
    
    /**
     * 判断是否wifi已连接
     * 
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        // 捕获所有异常，并返回false
        try {
            if (context == null) {
                return false;
            }
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // True only when an active network exists and is of the Wi-Fi type; no active network
            // gives false.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    
}
