/*
 * Moves the SDK's required parameters into and out of a string-keyed map.
 */
package com.meituan.epassport.base.mcsupport;

import java.util.Map;

public interface IRequiredParamsAdapter {

    void restoreParams(Map<String, Object> requiredParamsMap);

    Map<String, Object> getParams();
}
