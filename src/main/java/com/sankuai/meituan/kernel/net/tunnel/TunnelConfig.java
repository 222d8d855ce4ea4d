/*
 * Keeps two Horn-delivered JSON configs, the tunnel switch config and the common config, parsed
 * with Gson into volatile static fields that the static getters read. initHornConfig fills them on
 * a Jarvis executor thread: for each key it first applies Horn's cached value, then registers a
 * callback that reapplies every successful non-empty update. Until a common config has been
 * parsed, the boolean and timeout getters fall back to built-in defaults, and getCommonConfig and
 * getSwitchConfig return null. A parse failure is reported and leaves the previously stored config
 * in place.
 */
package com.sankuai.meituan.kernel.net.tunnel;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dianping.networklog.Logan;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;

import java.util.List;

/**
 * 统一网关业务配置
 */
public class TunnelConfig {

    /**
     * Horn key for the JSON parsed into TunnelConfigBean; the next key feeds TunnelCommonConfig.
     */
    private static final String switchConfigKey = "network_tunnel_switch_config";
    private static final String commonConfigKey = "network_tunnel_common_config_v1";

    /**
     * Volatile so that an object written on the executor or Horn callback thread is visible to
     * reader threads; each update replaces the whole object rather than changing it in place.
     */
    private static volatile TunnelConfigBean switchConfig;
    private static volatile TunnelCommonConfig commonConfig;

    // 未获取到配置时使用的默认值
    private static final int defaultTimeoutType = 1;
    /**
     * These match the TunnelCommonConfig initializers (type 1, rw 60, conn 30, total 60), so a
     * caller gets the same numbers before any config has loaded and after a config that omits
     * these keys.
     */
    private static final int defaultRwTimeout = 60;
    private static final int defaultConnTimeout = 30;
    private static final int defaultTotalTimeout = 60;



    /**
     * Builds the stack trace text, prints it to stdout only when debug is on, and always passes it
     * to Logan.w.
     */
    private static void reportException(Exception e) {
        String error = Log.getStackTraceString(e);
        if (NetAnalyseInfoSingleton.isDebug2()) {
            System.out.println("catchException error: " + error);
        }
        Logan.w(error, 3);
    }


    /**
     * Defaults to true when no common config has loaded yet, the same as isUseRiskComponent; the
     * MSI and response-handler flags below default to false.
     */
    public static boolean isUseRiskAtInjector(){
        if(commonConfig == null) {
            return true;
        }

        return commonConfig.useRiskAtInjector;
    }

    public static boolean isEnableMsiPureShark(){
        if(commonConfig == null) {
            return false;
        }

        return commonConfig.enableMsiPureShark;
    }

    public static boolean isEnableResponseHandler(){
        if(commonConfig == null) {
            return false;
        }

        return commonConfig.enableResponseHandler;
    }

    public static boolean isUseRiskComponent(){
        if(commonConfig == null) {
            return true;
        }

        return commonConfig.useRiskComponent;
    }


    @Deprecated
    public static boolean isLegacyTunnelEnabled() {
        // Always false, whatever either config contains.
        return false;
    }

    /**
     * Returns the configured number unchecked, so a configured 0 or negative value reaches the
     * caller as is; the same holds for the other timeout getters.
     */
    public static int getConnTimeout(){
        if(commonConfig == null) {
            return defaultConnTimeout;
        }

        return commonConfig.ok3ConnTimeout;
    }

    public static int getRwTimeout(){
        if(commonConfig == null) {
            return defaultRwTimeout;
        }

        return commonConfig.ok3RwTimeout;
    }

    public static int getTimeoutType(){
        if(commonConfig == null) {
            return defaultTimeoutType;
        }

        return commonConfig.ok3TimeoutType;
    }

    public static int getTotalTimeout(){
        if(commonConfig == null) {
            return defaultTotalTimeout;
        }

        return commonConfig.ok3TotalTimeout;
    }


    /**
     * 统一网关配置 Bean
     */
    public static final class TunnelConfigBean{

        // 总开关
        @SerializedName("enable")
        public boolean enabled = false;

        // 短连接统一网关白名单
        @SerializedName("short_tunnel_white_list")
        public List<String> shortTunnelWhiteList;

        // 长连接统一网关白名单
        @SerializedName("long_tunnel_white_list")
        public List<String> longTunnelWhiteList;

    }




    /**
     * horn下发 common config
     */
    public static final class TunnelCommonConfig {

        // trace id 开关
        @SerializedName("trace_id_switch")
        public boolean traceIdSwitch = true;

        // trace id 域名白名单
        @SerializedName("trace_id_host_list")
        public List<String> traceIdHostList;

        // 超时类型
        @SerializedName("ok3_timeout_type")
        public int ok3TimeoutType = 1;

        // 读写超时时间
        @SerializedName("ok3_rw_timeout")
        public int ok3RwTimeout = 60;

        // 连接超时时间
        @SerializedName("ok3_conn_timeout")
        public int ok3ConnTimeout = 30;

        // 总的超时时间
        @SerializedName("ok3_total_timeout")
        public int ok3TotalTimeout = 60;

        // 是否使用风控组件，默认开启
        @SerializedName("use_risk_component")
        public boolean useRiskComponent = true;

        // 是否在注入器中使用风控组件，默认开启
        @SerializedName("use_risk_at_injector")
        public boolean useRiskAtInjector = true;

        // 是否开启 MSI 纯 Shark
        @SerializedName("enable_msi_pure_shark")
        public boolean enableMsiPureShark = false;

        // 是否开启 response handler
        @SerializedName("enable_response_handler")
        public boolean enableResponseHandler = false;
    }

    /**
     * A null or empty string is ignored and the current config stays in place.
     */
    private static void parseCommonConfig(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            // The result is parsed into a local first, so an exception thrown by Gson never
            // touches the field. Keys absent from the JSON keep their field initializers, since
            // Gson builds the object through its no-arg constructor.
            TunnelCommonConfig config = new Gson().fromJson(result, TunnelCommonConfig.class);
            commonConfig = config;
        } catch (Exception e) {
            reportException(e);
        }
    }

    /**
     * The same pattern as parseCommonConfig, for the switch config.
     */
    private static void parseSwitchConfig(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            TunnelConfigBean config = new Gson().fromJson(result, TunnelConfigBean.class);
            switchConfig = config;
        } catch (Exception e) {
            reportException(e);
        }
    }

    /**
     * Package-private entry points used by the Horn callbacks and, within the package, for
     * applying a config string directly.
     */
    static void applySwitchConfig(String result) {
        parseSwitchConfig(result);
    }

    static void applyCommonConfig(String result){
        parseCommonConfig(result);
    }

    /**
     * Null until a non-empty common config parses; a caller must check for null before reading any
     * field.
     */
    @Nullable
    public static TunnelCommonConfig getCommonConfig(){
        return commonConfig;
    }

    @Nullable
    public static TunnelConfigBean getSwitchConfig() {
        return switchConfig;
    }

    public static void initHornConfig() {
        // Loading runs on a Jarvis executor thread, so the getters can still return defaults right
        // after initHornConfig returns.
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Applying the cached value first gives the getters the last known config before
                // any update arrives; an empty cache entry is ignored by the parser.
                applySwitchConfig(Horn.accessCache(switchConfigKey));
                Horn.register(switchConfigKey, new HornCallback() {
                    @Override
                    public void onChanged(boolean success, String result) {
                        System.out.println("TunnelConfig, result: " + result);
                        // Failed or empty updates are dropped, so the last good switch config
                        // stays in place.
                        if (success && !TextUtils.isEmpty(result)) {
                            applySwitchConfig(result);
                        }
                    }
                });


                // The common config is loaded the same way, cache first and then a change
                // callback.
                applyCommonConfig(Horn.accessCache(commonConfigKey));
                Horn.register(commonConfigKey, new HornCallback() {
                    @Override
                    public void onChanged(boolean success, String result) {
                        System.out.println("TunnelCommonConfig, result: " + result);
                        if (success && !TextUtils.isEmpty(result)) {
                            applyCommonConfig(result);
                        }
                    }
                });

            }
        });
    }
}
