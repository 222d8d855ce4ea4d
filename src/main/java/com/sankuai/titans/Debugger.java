/*
 * Singleton that posts debug log events over HTTP while debug mode is on. Enabling records a
 * timestamp, and isEnabled turns the mode off once four hours have passed, so log returns null
 * until the mode is enabled again. Each log call builds a fresh Retrofit client, picks the base
 * URL from the app id, and synchronously posts the event with device and app details.
 */
package com.sankuai.titans;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import org.json.JSONObject;

public final class Debugger {

    /**
     * The holder class creates the instance on the first getInstance call, guarded by JVM
     * class-initialisation locking.
     */
    private static  class Holder {
        static final Debugger instance = new Debugger();
    }
    private final String apiUrl;
    private final String gatewayUrl;


        public static Debugger getInstance() {
            return Holder.instance;
        }

    /**
     * 日志级别
     */
    public @interface Level {

    }

    /**
     * 低
     */
    public static final int LEVEL_LOW = 1;
    /**
     * 中
     */
    public static final int LEVEL_MID = 2;
    /**
     * 高
     */
    public static final int LEVEL_HIGH = 3;





    private Debugger() {
        apiUrl = "https://api.example/api/";
        gatewayUrl = "https://gateway.example/gateway/";
    }


    private boolean enabled = false;
    private long enabledTime = 0L;

    /**
     * 开启debug模式封装逻辑，4个小时后失效
     */
    public boolean setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.enabled) {
            enabledTime = System.currentTimeMillis();
        }
        return true;
    }

    public boolean isEnabled() {
        // 4 * 3600 * 1000 is 14,400,000 ms. For example, if the mode was enabled at T, a check at
        // T + 14,400,000 clears the flag, and it stays cleared.
        if (System.currentTimeMillis() - enabledTime >= 4 * 3600 * 1000) {
            enabled = false;
        }
        return enabled;
    }

    public long getEnabledTime() {
        return enabledTime;
    }

    /**
     * Lets a caller restore a stored start time, which moves the expiry that isEnabled checks.
     */
    public void setEnabledTime(long enabledTime) {
        this.enabledTime = enabledTime;
    }

    public class LogResult {




        @Expose
        Content content;


        class Content {

            @Expose
            long code;

            @Expose
            String message;


        }

    }

    public interface HttpAPI {
        @POST
        Call<LogResult> postLog(@Url String url, @Body JSONObject jsonObject);

    }

    public Response log(@Level int level,String event, JSONObject payload) {
        if (!isEnabled()) {
            return null;
        }
        Mainboard mainboard = Mainboard.getInstance();
        String appId = mainboard.getAppId();
        String deviceId = mainboard.getDeviceId();
        String appVersion = mainboard.getAppVersion();
        try {
            // An app id ending in "0" goes to the gateway base URL, and any other goes to the API
            // base URL.
            String url = appId.endsWith("0") ? this.gatewayUrl : this.apiUrl;
                        Retrofit retrofit = RetrofitFactory.createRetrofit(url);
            JSONObject postParams = new JSONObject();
            postParams.put("deviceId", deviceId);
            postParams.put("level", level);
            postParams.put("event", event);
            postParams.put("appId", appId);
            postParams.put("appVersion", appVersion);
            postParams.put("payload", payload);
            HttpAPI api = retrofit.create(HttpAPI.class);
            // execute blocks the calling thread. The relative path "debug/log" is resolved against
            // the chosen base URL.
            return api.postLog("debug/log", postParams).execute();
        } catch (Throwable cause) {
            // Any failure, including a null app id from Mainboard, is logged and becomes a null
            // return.
            Log.e("Network Error", String.valueOf(cause.getMessage()));
        }
        return null;

    }


}
