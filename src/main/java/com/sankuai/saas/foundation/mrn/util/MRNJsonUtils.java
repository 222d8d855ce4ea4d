package com.sankuai.saas.foundation.mrn.util;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;
import com.sankuai.saas.framework.utils.IntentUtils;

import java.util.Map;

/**
 * Both overloads use the same three keys and the same rule, so an Intent (its link's query, else its
 * extras) and a URL query build equal bundles.
 */
public final class MRNJsonUtils {

    /**
     * 通过跳转参数生成页面所需的 {@link MRNJsBundle} 信息
     *
     * @param intent 跳转参数
     * @return 页面所需的 {@link MRNJsBundle} 信息
     */
    @Nullable
    public static MRNJsBundle generateJsBundle(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        String biz = IntentUtils.getStringParam(intent, "mrn_biz");
        String entry = IntentUtils.getStringParam(intent, "mrn_entry");
        String component = IntentUtils.getStringParam(intent, "mrn_component");
        // All three values are required. A missing or empty one gives null, never a partial
        // bundle.
        if (TextUtils.isEmpty(biz)
                || TextUtils.isEmpty(entry)
                || TextUtils.isEmpty(component)) {
            return null;
        }
        return new MRNJsBundle.Builder()
                .setBiz(biz)
                .setEntry(entry)
                .setComponent(component)
                .build();
    }

    /**
     * 通过跳转 Url 的参数生成页面所需的 {@link MRNJsBundle} 信息
     *
     * @param queries 跳转 Url 参数
     * @return 页面所需的 {@link MRNJsBundle} 信息
     */
    @Nullable
    public static MRNJsBundle generateJsBundle(@Nullable Map<String, String> queries) {
        // An empty map returns early. The per-key check below would reject it as well.
        if (queries == null || queries.size() == 0) {
            return null;
        }
        String biz = queries.get("mrn_biz");
        String entry = queries.get("mrn_entry");
        String component = queries.get("mrn_component");
        if (TextUtils.isEmpty(biz)
                || TextUtils.isEmpty(entry)
                || TextUtils.isEmpty(component)) {
            return null;
        }
        return new MRNJsBundle.Builder()
                .setBiz(biz)
                .setEntry(entry)
                .setComponent(component)
                .build();
    }
}
