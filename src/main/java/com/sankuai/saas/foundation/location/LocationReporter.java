/*
 * Callback that receives location fixes, failures identified by a numeric type with optional JSON
 * extras, or a nullable fix with nullable extra parameters.
 */
package com.sankuai.saas.foundation.location;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface LocationReporter<T> {

    void reportLocation(T loc);

    void reportLocationException(int locType);

    void reportLocationException(int locType, JSONObject extra);

    void reportLocationWithExtraParams(@Nullable T loc, @Nullable Map<String, Object> extras);
}
