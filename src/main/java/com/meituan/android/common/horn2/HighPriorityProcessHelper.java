/*
 * Decides whether the current process counts as high priority and caches the answer per instance.
 * The main process always qualifies; other processes are matched against lists read from the
 * horn_refactor config when a horn is supplied, and otherwise against a built-in name rule.
 * setInstance and getInstance manage the shared instance.
 */
package com.meituan.android.common.horn2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.meituan.android.common.horn.IHorn;
import com.sankuai.common.utils.ProcessUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HighPriorityProcessHelper {

    @Nullable
    private final IHorn horn;

    @VisibleForTesting
    static volatile HighPriorityProcessHelper instance;

    /**
     * Null until the first isHighPriority call; afterwards the stored answer is returned, so later
     * config changes do not affect this instance.
     */
    private Boolean cachedResult;

    public HighPriorityProcessHelper(@Nullable IHorn horn) {
        this.horn = horn;
    }

    private boolean isHighPriorityProcess(Context context) {
        if (ProcessUtils.isMainProcess(context)) {
            return true;
        }

        String processName = ProcessUtils.getCurrentProcessName(context);
        if (processName == null) {
            return false;
        }

        if (horn != null) {
            // 从 horn 中读取指定进程名字，这里使用原始 key
            String value = horn.accessCache("horn_refactor");
            if (!TextUtils.isEmpty(value)) {
                try {
                    // Example: with
                    // {"HighPriorityProcess":{"contain":["push"],"same":["app:web"]}}, process
                    // app:pushservice matches contain by substring and app:web matches same
                    // exactly. A missing object or array throws, is swallowed below, and the
                    // built-in rule decides.
                    JSONObject jsonObject = new JSONObject(value).getJSONObject("HighPriorityProcess");
                    JSONArray contain = jsonObject.optJSONArray("contain");
                    for (int i = 0; i < contain.length(); i++) {
                        String name = contain.optString(i);
                        if (!TextUtils.isEmpty(name) && processName.contains(name)) {
                            return true;
                        }
                    }

                    JSONArray same = jsonObject.optJSONArray("same");
                    for (int i = 0; i < same.length(); i++) {
                        if(processName.equals(same.optString(i))){
                            return true;
                        }
                    }
                    // Reached only when both arrays were read and nothing matched; the built-in
                    // rule is then not consulted.
                    return false;
                } catch (Throwable ignored) {

                }
            }
        }

        return processName.contains("miniApp") || "PinProcess".equals(processName);
    }

    @NonNull
    public static HighPriorityProcessHelper getInstance() {
        if (instance == null) {
            // An instance created here has no horn, so it can only apply the main-process and
            // built-in name rules.
            instance = new HighPriorityProcessHelper(null);
        }
        return instance;
    }

    public boolean isHighPriority(Context context) {
        if (cachedResult == null) {
            cachedResult = isHighPriorityProcess(context);
        }
        return cachedResult;
    }

    public static void setInstance(IHorn horn) {
        // Replaces the shared instance, discarding any answer the previous one had cached.
        HighPriorityProcessHelper.instance = new HighPriorityProcessHelper(horn);
    }

}
