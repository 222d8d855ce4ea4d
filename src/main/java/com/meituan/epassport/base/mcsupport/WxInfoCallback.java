/*
 * Receives the result of a Wx info request as a string-keyed map.
 */
package com.meituan.epassport.base.mcsupport;

import java.util.Map;

public interface WxInfoCallback {
    void onResult(Map<String, Object> result);
}
