/*
 * Wires the third-party login module into ThirdPartyHelper: init() registers a fresh interface
 * from ThirdPartyInterfaceFactory and sets the WeChat and nation-auth login flags, initDefault()
 * enables both, and openScanQr() opens the QR scan screen.
 */
package com.meituan.epassport.thirdparty;

import android.content.Context;
import android.content.Intent;

import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.thirdparty.loginbyscan.EPassportScanQRActivity;

public class EPassportThirdPartyManager {

    public static void init(boolean wxEnabled, boolean nationAuthEnabled) {
        ThirdPartyHelper.setThirdPartyInterface(ThirdPartyInterfaceFactory.create());
        ThirdPartyHelper.setWxLoginEnabled(wxEnabled);
        ThirdPartyHelper.setNationLoginEnabled(nationAuthEnabled);
    }

    public static void openScanQr(Context context) {
        context.startActivity(new Intent(context, EPassportScanQRActivity.class));
    }

    public static void initDefault() {
        init(true, true);
    }
}
