/*
 * Reports the connected Wi-Fi network to the page, always synchronously. The sync result reads the
 * connection info through MtWifiManagerAOP from the Wi-Fi manager. It returns the SSID, the BSSID
 * under the key mac and the signal strength, or a not-supported error when no connection info is
 * available.
 */
package com.sankuai.titans.jsbridges.base.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meituan.android.privacy.aop.MtWifiManagerAOP;
import com.sankuai.titans.protocol.jsbridge.DeprecatedJsBridge;
import com.sankuai.titans.protocol.jsbridge.JsHandlerResultInfo;
import com.sankuai.titans.protocol.jsbridge.RespResult;

/**
 * <pre>
 * api 作用：获取Wi-Fi信息
 * 接口参数：{}
 * </pre>
 */
@SuppressWarnings("unused")
public class GetWifiInfoJsHandler extends DeprecatedJsBridge {

    @Override
    protected Object doExecSync(Object param) {
        return syncResult(param);
    }

    @Override
    protected RespResult syncResult(Object param) {
        // The Wi-Fi service is taken from the application context rather than the page's context,
        // and the suppressed leak warning concerns that choice.
        Context context = jsHost().getContext().getApplicationContext();
        @SuppressLint("WifiManagerPotentialLeak") WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = MtWifiManagerAOP.getConnectionInfo2(wifiManager);
        if (wifiInfo == null) {
            return new RespResult.Builder().setError(JsHandlerResultInfo.Error_7_FuncNotSupport.getCode(), "no wifi connected").build();
        }
        String ssid = wifiInfo.getSSID();
        String bssid = wifiInfo.getBSSID();
        // getRssi gives the received signal strength in dBm.
        int strength = wifiInfo.getRssi();

        RespResult.Builder<Object> builder = new RespResult.Builder<>();
        builder.put("ssid", ssid)
                .put("mac", bssid)
                .put("strength", strength);
        return builder.build();
    }

    @Override
    protected boolean isSync(Object param) {
        return true;
    }
}
