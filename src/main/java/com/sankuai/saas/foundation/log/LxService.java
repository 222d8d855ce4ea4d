/*
 * Statistics reporting: pv writes a page view with optional tags, and report writes an event
 * chosen by an int type from the fields of an LxBean.
 */
package com.sankuai.saas.foundation.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.log.model.LxBean;

import java.util.Map;

public interface LxService {

    void pv(@Nullable String channel, @NonNull String pageInfoKey, @NonNull String cid, @Nullable Map<String, Object> tags);

    void report(int type, LxBean builder);

}
