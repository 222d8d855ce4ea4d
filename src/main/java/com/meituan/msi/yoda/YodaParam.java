package com.meituan.msi.yoda;

import com.google.gson.JsonObject;
import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of yodaVerify / startFacialRecognitionVerify: the verification's request code, the
 * server environment a debug build verifies against (Dev, Test, Stage, PPE, Beta; anything else is
 * production), and in _mt the caller's UI settings (themeStyleName, authPageConfig, themeConfig,
 * faceShadeMode).
 */
@MsiSupport
public class YodaParam {
    public String requestCode;
    public String env = "";
    public JsonObject _mt;
}
