/*
 * Request body for the generic openDXSDKEvent call: a required type plus required untyped data.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class OpenDXSDKEventParam {
    @MsiParamChecker(required = true)
    public String type;
    @MsiParamChecker(required = true)
    public Object data;
}
