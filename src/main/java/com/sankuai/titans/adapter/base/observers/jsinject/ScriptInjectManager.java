/*
 * Keeps a global script-injection config up to date from Horn and injects each listed script into
 * a page through IScriptInject. registerHornListener must run first. Until a successful, non-empty
 * payload parses, config stays null and injectScripts does nothing.
 */
package com.sankuai.titans.adapter.base.observers.jsinject;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.titans.protocol.utils.JsonUtils;

import java.util.HashSet;

public class ScriptInjectManager {

    private static final String hornKey = "script_global_inject_list";

    /**
     * Replaced whole on each successful parse; a payload that fails to parse leaves the previous
     * config in place.
     */
    private static ScriptInjectConfig config;


    public static void registerHornListener() {
        HornCallback callback = new HornCallback() {
            @Override
            public void onChanged(boolean success, String result) {
                if (success && !TextUtils.isEmpty(result)) {
                    try {
                        config = JsonUtils.getGson().fromJson(result, ScriptInjectConfig.class);
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        // Both the cache read and the registration get the same callback, so either source can
        // update config.
        Horn.accessCache(hornKey, callback);
        Horn.register(hornKey, callback);
    }

    public static void injectScripts(IScriptInject inject) {
        if (config == null) {
            return;
        }

        if (!config.enabled) {
            return;
        }

        if (config.scriptList == null || config.scriptList.size() == 0) {
            return;
        }

        // 去重注入
        HashSet<String> urlSet = new HashSet<>(config.scriptList);
        for (String url : urlSet) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // 拼装脚本
            String javascriptUrl = String.format("javascript:(function(){\n"
                + "var script = document.createElement('script');\n"
                + "script.src = '%s';\n"
                + "document.head.appendChild(script);\n"
                + "})();", url);
            inject.loadJs(javascriptUrl);
        }
    }

}
