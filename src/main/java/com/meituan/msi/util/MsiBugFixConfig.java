/*
 * Holds bug-fix feature switches read from the Horn key msi_bugfix_config_android. A
 * MsiBugFixHornConfig with its default field values is in place from class load.
 * registerHornCallback subscribes to remote updates, and updateConfig lets package code push a
 * JSON body. Both go through parseConfig, which swaps in a whole new object only when parsing
 * produces one. Callers read through getConfig and should hold the returned reference for one use,
 * since another thread may replace it.
 */
package com.meituan.msi.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.util.List;

/**
 * horn 配置 msi_bugfix_config_android 的解析统一放在这里处理
 */
@Deprecated
public class MsiBugFixConfig {

    /**
     * Gson builds this through its no-arg constructor, so keys missing from the JSON keep their
     * initializer defaults. Example: the body {"fix_on_focus_event":true} gives fixOnFocusEvent
     * true and leaves enableFixSystemInfo true.
     */
    public static class MsiBugFixHornConfig {

        /**
         * Null when the key is absent, and isRefererAllowed then returns false for every referer.
         */
        @SerializedName("enabled_referer_list")
        public List<String> enabledRefererList;

        @SerializedName("enable_fix_system_info")
        public boolean enableFixSystemInfo = true; // 默认开启

        @SerializedName("textarea_keyboard_height_event_fixed")
        public boolean textareaKeyboardHeightEventFixed = true; // 默认开启

        @SerializedName("enable_use_display_metrics")
        public boolean enableUseDisplayMetrics = false; // 默认关闭

        @SerializedName("fix_on_focus_event")
        public boolean fixOnFocusEvent = false; // 默认关闭

        @SerializedName("enable_input_clear_focus_compatible")
        public boolean enableInputClearFocusCompatible = true; // 默认开启

        // 是否开启使用 api param 判断输入框类型
        @SerializedName("enable_input_api_param_cache")
        public boolean enableInputApiParamCache = true; // 默认开启

        @SerializedName("1216200_82181863_yodaVerify")
        public boolean yodaVerifyEnabled = false; // 默认关闭

        // 是否在 Yoda 业务错误时返回其错误码
        @SerializedName("return_yoda_business_error_code")
        public boolean returnYodaBusinessErrorCode = false; // 默认关闭

        @SerializedName("1216400_82830592_bindConfirmTwice")
        public boolean bindConfirmTwiceEnabled = false; // 默认关闭

        // Whether an ENTER from a source below the keyboard sends no onConfirm (API 34 and above)
        public boolean fixEnterKeyConfirm = false;

        // 是否开启修复 input NPE
        @SerializedName("enable_fix_input_npe")
        public boolean enableFixInputNpe = false; // 默认关闭

        // 是否开启 input 的 type 缓存
        @SerializedName("enable_input_type_cache")
        public boolean enableInputTypeCache = false; // 默认关闭


        // 是否开启 input 的 confirm 兼容
        @SerializedName("enable_confirm_hold_compatible")
        public boolean enableConfirmHoldCompatible = false; // 默认关闭

        // 是否开启 更新 MsiTextAreaView 的 confirm bar 的前景色、文字颜色及标题
        @SerializedName("enable_update_textarea_confirm_bar")
        public boolean enableUpdateTextareaConfirmBar = false; // 默认关闭

        // 是否开启 textArea 输入框 focus 恢复
        @SerializedName("enable_textarea_focus_repair")
        public boolean enableTextareaFocusRepair = false; // 默认关闭

        // 是否忽略非法的maxHeight
        @SerializedName("ignore_illegal_max_height")
        public boolean ignoreIllegalMaxHeight = false;

        // 带confirm bar的textarea confirm事件延迟消费
        @SerializedName("textarea_confirm_delay")
        public int textareaConfirmDelay = 1000;


        public boolean isRefererAllowed(String referer) {
            if (enabledRefererList == null) {
                return false;
            }
            // The match is exact and case-sensitive through List.contains, so "a.com" does not
            // match "A.com".
            return enabledRefererList.contains(referer);
        }
    }

    private static final String HORN_CONFIG_KEY = "msi_bugfix_config_android";

    /**
     * A lenient parser accepts relaxed JSON, such as unquoted names or single-quoted strings.
     */
    private static final Gson gson = new GsonBuilder().setLenient().create();

    /**
     * volatile makes a swapped object visible to all threads. Starting with a default instance
     * keeps getConfig from returning null.
     */
    private static volatile MsiBugFixHornConfig config = new MsiBugFixHornConfig();

    private static void parseConfig(String body) {
        // A null or empty body is ignored, and the previous configuration stays active.
        if (TextUtils.isEmpty(body)) {
            return;
        }
        MsiBugFixHornConfig config = null;
        try {
            // Malformed JSON throws here and is only printed. config stays null, so the current
            // configuration is kept.
            config = gson.fromJson(body, MsiBugFixHornConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (config != null) {
            synchronized (MsiBugFixHornConfig.class) {
                // The whole object is replaced, never edited, so a reader sees either the old set
                // of switches or the new one and never a mix.
                MsiBugFixConfig.config = config;
            }
        }
    }

    /**
     * Package-level entry point that feeds a JSON body through the same parsing path as Horn
     * updates.
     */
    static void updateConfig(String config) {
        parseConfig(config);
    }

    /**
     *
     * @return 注意，返回的不为空，且可能会在非UI线程被替换
     */
    public static MsiBugFixHornConfig getConfig() {
        return config;
    }

    public static void registerHornCallback() {
        Horn.register(HORN_CONFIG_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean success, String result) {
                Log.d("msi_bug_fix_config", "horn onChanged result=" + result);
                // Failed fetches leave the current configuration untouched.
                if (success) {
                    parseConfig(result);
                }
            }
        });
    }
}
