/*
 * Opens a WeChat mini program through the WeChat open SDK. The app id is read from the manifest,
 * the request is checked, and a launch request carrying the mini program id, type and path is
 * sent. Every failure answers with code 500 and stops.
 */
package com.meituan.msi.api.router;

import android.text.TextUtils;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.util.ManifestUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 跳转微信小程序
 */
public class OpenWxMiniProgram implements IMsiApi {

    @MsiApiMethod(name = "openWxMiniProgram", request = OpenWxMiniProgramParam.class)
    public void openWxMiniProgram(OpenWxMiniProgramParam params, final MsiContext iApiCallback) {

        String wxAppId = ManifestUtil.getWeixinKey(ApiPortalGlobalEnv.getContext());
        if (TextUtils.isEmpty(wxAppId)) {
            iApiCallback.onError(500, "wxAppId is empty");
            return;
        }

        if (params == null) {
            iApiCallback.onError(500, "params is null");
            return;
        }

        // Created before the id and type checks, so an invalid request still builds this API
        // object.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(ApiPortalGlobalEnv.getContext(), wxAppId);

        if (TextUtils.isEmpty(params.miniProgramId)) {
            iApiCallback.onError(500, "no mini program id");
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = params.miniProgramId;
        int type = params.type;
        // Only types 0 to 2 inclusive are accepted, so a type of 3 or -1 is rejected here.
        if (type > 2 || type < 0) {
            iApiCallback.onError(500, "type setting is out of range ");
            return;
        }
        req.miniprogramType = type;
        req.path = params.path;

        boolean result = false;
        try {
            // A thrown exception and a false return both give the same failure message.
            result = iwxapi.sendReq(req);
        } catch (Exception e) {
            iApiCallback.onError(500, "微信跳转失败");
            return;
        }

        if (result) {
            iApiCallback.onSuccess(null);
        } else {
            iApiCallback.onError(500, "微信跳转失败");
        }
    }
}
