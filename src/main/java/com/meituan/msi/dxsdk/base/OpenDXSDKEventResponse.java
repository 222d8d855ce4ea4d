/*
 * Response of openDXSDKEvent, returning an untyped result object.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class OpenDXSDKEventResponse {
    public Object result;
}
