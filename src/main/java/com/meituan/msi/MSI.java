package com.meituan.msi;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.meituan.msi.event.EventCenter;
import com.meituan.msi.event.IEventReceiver;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.util.cipStorage.SharedStorageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points for native callers. Events go through EventCenter and shared key-value
 * storage goes through SharedStorageUtil.
 */
public class MSI {

    /**
     * 发布事件，支持多进程
     * @param eventName 事件名
     * @param eventScope 事件scope
     * @param eventData 事件数据
     * @param multiProcess 是否支持多进程
     */
    public static void publishEventMultiProcess(String eventName, String eventScope, JsonObject eventData, boolean multiProcess) {
        // The event is published before it is logged, so if publish throws, no log entry is
        // written.
        EventCenter.getInstance().publish(eventName, eventScope, eventData, multiProcess);
        Map<String, Object> extra = new HashMap<>();
        extra.put("eventName", eventName);
        extra.put("eventScope", eventScope);
        // Every publish and subscribe from this class is tagged with eventFrom "native" in its log
        // extras.
        extra.put("eventFrom", "native");
        extra.put("supportMultiProcess",multiProcess);
        ApiLog.logApiEvent(extra, "publish", "default");
    }

    /**
     * 订阅事件
     *
     * @param context   可为null
     * @param eventName 事件名
     * @param scope    事件所在模块
     * @param receiver  事件回调
     * @return 是否订阅成功
     */
    public static boolean subscribeEvent(Context context, String eventName, String scope,
                                         IEventReceiver receiver) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("eventName", eventName);
        extra.put("eventScope", scope);
        extra.put("eventFrom", "native");
        // Unlike publish, subscribe logs first. The log entry is written even when the
        // subscription then returns false or throws.
        ApiLog.logApiEvent(extra, "subscribe", "default");
        // The context may be null, for example from subscribeEventNoContext, and is passed
        // straight to EventCenter.with.
        return EventCenter.with(context).subscribe(eventName, scope, receiver);
    }

    /**
     * 不传context订阅事件
     * @param eventName 事件名
     * @param scope 事件所在模块
     * @param receiver 事件回调
     * @return 是否订阅成功
     */
    public static boolean subscribeEventNoContext(String eventName, String scope,
                                         IEventReceiver receiver) {
        return subscribeEvent(null, eventName, scope, receiver);
    }

    /**
     * 取消订阅
     *
     * @param event    事件名
     * @param scope 事件所在模块
     * @param object 订阅时传入的回调
     */
    public static void unsubscribeEvent(String event, String scope, IEventReceiver object) {
        EventCenter.getInstance().unsubscribe(event, scope, object);
    }

    /**
     * 等同于publishEventMultiProcess(eventName, eventScope, eventData, false)
     *
     * @param eventName  事件名
     * @param eventScope 事件scope
     * @param eventData  json
     */
    public static void publishEvent(String eventName, String eventScope, JsonObject eventData) {
        publishEventMultiProcess(eventName, eventScope, eventData, false);
    }

    /**
     * 获取key为name的值
     * @param name
     * @return String
     */
    public static String getSharedValue(String name) {
        return SharedStorageUtil.getDefaultString(name);
    }

    /**
     * 获取key为name的值, 不存在使用初始值
     * @param name, value
     * @return String
     */
    public static String getSharedValueWithDefault(String name, String value){
        return SharedStorageUtil.getString(name, value);
    }

    public static boolean containsSharedKey(String name){
       return !TextUtils.isEmpty(SharedStorageUtil.getDefaultString(name));
    }

    public static boolean putSharedValue(String name, String value){
        return SharedStorageUtil.setDefaultString(name, value, 0);
    }

    /**
     * 保存name,value
     * @param name, value
     * @return boolean
     */
    public static boolean putSharedFlag(String name,String value){
        // Mode is fixed at 0 here. putSharedFlagWithMode lets the caller choose it.
        return SharedStorageUtil.setDefaultString(name, value, 0 );
    }

    /**
     * 保存name,value
     * @param name, value
     * @return boolean
     */
    public static boolean putSharedFlagWithMode(String name,String value, int mode){
        return SharedStorageUtil.setDefaultString(name, value, mode);
    }
    /**
     * 保存name,value
     * @param name, value
     * @return boolean
     */
    public static boolean putSharedValueWithMode(String name, String value, String mode){
        // The numeric mode is fixed at 0. The caller's string mode is forwarded as the last
        // argument.
        return SharedStorageUtil.setString(name, value, 0, mode);
    }
}
