/*
 * Response of registerDXSDKEvent, returning the idIMEvent string for this registration.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class RegisterDXSDKEventResponse {
    public String idIMEvent;
}
