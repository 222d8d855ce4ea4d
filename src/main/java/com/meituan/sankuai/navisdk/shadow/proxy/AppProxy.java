/*
 * Static facade over app-level services. It keeps one application Context and hands it to the
 * network, location, clipboard and telephony helpers. It also wraps JSON, response, file, hashing,
 * parsing, timing and logging utilities behind plain static methods. setContext must run before
 * any method that reads sContext, because those methods pass the field straight to the libraries.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVNetworkMockInterceptor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.privacy.interfaces.MtTelephonyManager;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.meituan.dio.utils.FileUtil;
import com.meituan.metrics.util.DeviceUtil;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.common.utils.MD5;
import com.sankuai.common.utils.NetWorkUtils;
import com.sankuai.common.utils.NumberUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import okhttp3.Response;
import okhttp3.ResponseBody;

@Keep
public class AppProxy {
    /**
     * Set once by setContext and read by getNetworkType, isWifiConnected, the location, clipboard
     * and telephony factories, and, through getContext, by the other proxies.
     */
    public static Context sContext;

    public static void setContext(Context context) {
        // The first call wins and later calls are ignored, so the stored context never changes
        // once set. Keeping the application context rather than the argument itself avoids holding
        // an Activity. A null context on the first call throws NullPointerException.
        if (sContext != null) {
            return;
        }
        sContext = context.getApplicationContext();
    }

    public static Context getContext(){
        return sContext;
    }

    public static void startRxNVNetworkMock(boolean useMock, String response) {
        NVNetworkMockInterceptor.getInstance().setMockEnabled(useMock);
        NVNetworkMockInterceptor.getInstance().setMockData(response);
        // One flag drives the mock data and the network library's debug mode together, so passing
        // false also turns debug off.
        NVGlobal.setDebug(useMock);
    }

    public static void setLocationChannel(LocationChannel channel) {
        // A null channel throws NullPointerException at this switch.
        switch (channel){
            case DIANPING:
                LocationUtils.setChannel(LocationUtils.CHANNEL.DIANPING);
                break;
            case MEITUAN:
                LocationUtils.setChannel(LocationUtils.CHANNEL.MEITUAN);
                break;
        }
    }

    @Keep
    public enum LocationChannel {
        MEITUAN,
        DIANPING;
    }

    public static MtLocationManagerProxy createLocationManager(Context context, String photonName) {
        // The context argument is not used. sContext is passed instead, so setContext must have
        // run first.
        return new MtLocationManagerProxy(Privacy.createLocationManager(sContext, photonName));
    }

    public static MasterLocator createMasterLocator(Context context, String bizId, int accessType) {
        return new MasterLocatorFactoryImpl().createMasterLocator(context, RetrofitCallFactorySingleton.getCallFactory("okhttp"), bizId, accessType);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return new Gson().fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return new Gson().fromJson(json, typeOfT);
    }

    public static <K, V> String toJson(Map<K, V> map) {
        return new Gson().toJson(map);
    }

    public static <V> HashMap<String, V> fromJsonToMap(String json, Class<V> classOfT) {
        HashMap<String, V> hashMap = new HashMap<>();
        Gson gson = new Gson();
        JsonParser parse = new JsonParser();
        // The top-level JSON must be an object, or getAsJsonObject throws IllegalStateException.
        // For example, {"a":{"x":1},"b":{"x":2}} yields a map with keys a and b, each value parsed
        // as classOfT.
        JsonObject obj = parse.parse(json).getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entrys = obj.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrys) {
            // Every value under the top-level object must itself be a JSON object; a number,
            // string or array here throws ClassCastException.
            JsonObject jObject = (JsonObject) entry.getValue();
            V v = gson.fromJson(jObject, classOfT);
            hashMap.put(entry.getKey(), v);
        }
        return hashMap;
    }

    public static Response buildResponse(Response response, @Nullable ResponseBody newBody){
        // Returns a copy of the response with only the body replaced; newBody may be null.
        return  response.newBuilder().body(newBody).build();
    }

    public static void deleteDirectory(File file){
        FileUtil.deleteDirectory(file);
    }


    public static String getMessageDigest(byte[] buffer) {
      return MD5.md5Hex(buffer);
    }

    public static void closeIO(Closeable c){
        // A null argument is ignored and close failures are swallowed, so this never throws
        // IOException.
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static int getNetworkType(){
        return NetWorkUtils.getNetworkType(sContext);
    }

    public static boolean isWifiConnected(){
        return NetWorkUtils.isWifiConnected(sContext);
    }

    public static int getNumOfCores() {
        return DeviceUtil.getCpuCoreCount();
    }

    public static int parseInt(String integer, int defaultValue) {
        return NumberUtils.parseInt(integer, defaultValue);
    }

    public static long elapsedTimeMillis(){
        return TimeUtil.elapsedTimeMillis();
    }

    public static void codeLogE(Class clazz, String tag, @NonNull String msg){
        NovaCodeLog.logErrorWithTag(clazz, tag, msg);
    }

    public static MtClipboardManagerProxy createClipboardManager(Context context, String photonName) {
        return new MtClipboardManagerProxy((Privacy.createClipboardManager(sContext, photonName)));
    }

    public static String getNetworkOperatorName() {
        // A null manager, or any Throwable raised while reading the operator name, yields an empty
        // string instead of an exception.
        MtTelephonyManager telephonyManager = Privacy.createTelephonyManager(sContext, "pt-c2100bdd11cb8d02");
        String operatorName = "";
        try {
            if (telephonyManager != null) {
                operatorName = telephonyManager.getNetworkOperatorName();
            }
        } catch (Throwable e) {
        }
        return operatorName;
    }
}
