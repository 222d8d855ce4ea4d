/*
 * Lets native code reach an activity's JS bundle and its version, and broadcast JSON data,
 * alongside the activity properties it extends.
 */
package com.sankuai.saas.foundation.mrn.ability;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;

public interface IMRNActivity extends IActivityProp {

    /**
     * 广播消息
     */
    void broadcast(JsonObject data);

    @Nullable
    MRNJsBundle getMRNJsBundle();

    @Nullable
    String getMRNJsBundleVersion();
}
