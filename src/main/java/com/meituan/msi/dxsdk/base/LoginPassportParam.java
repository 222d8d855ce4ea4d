/*
 * Request body for dxsdk loginPassport; both the passport and the token are required.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class LoginPassportParam {
    @MsiParamChecker(required = true)
    public String passport;
    @MsiParamChecker(required = true)
    public String token;
}
