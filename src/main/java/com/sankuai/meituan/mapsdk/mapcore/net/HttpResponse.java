/*
 * Callback that receives either the status, headers and typed body, or the failure exception.
 */
package com.sankuai.meituan.mapsdk.mapcore.net;

import java.util.Map;

public interface HttpResponse<T> {
    void onSuccess(int code, Map<String, Object> headers, T body);

    void onFailure(Exception exception);
}
