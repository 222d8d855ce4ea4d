/*
 * Response of isDXSDKLogin, carrying a single flag for the login state.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class IsDXSDKLoginResponse {
    public boolean isLogin;
}
