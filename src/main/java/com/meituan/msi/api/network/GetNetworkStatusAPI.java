/*
 * Answers getNetworkStatus with the connection type and name, the VPN state and link-quality
 * figures. The caller's scene token is read from the request, and then the Locate.once permission
 * is checked. If it is granted, the status is sent at once; otherwise the permission is requested
 * and the status is sent from the callback. Both paths build and send the response through
 * respondWithStatus.
 */
package com.meituan.msi.api.network;

import android.content.Context;
import android.util.Pair;

import com.dianping.nvnetwork.shark.monitor.NetStatusProvider;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.context.IMsiPermissionCallback;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.privacy.permission.MsiPermissionGuard;
import com.meituan.msi.util.NetWorkUtils;

import java.util.Arrays;

public class GetNetworkStatusAPI implements IMsiApi {

    /**
     * The network type and name come from a single NetWorkUtils call, and the quality and timing
     * values come from the NetStatusProvider singleton.
     */
    private void respondWithStatus(Context appContext, String sceneToken, MsiContext msiContext) {
        Pair<Integer, String> typePair = NetWorkUtils.getNetworkTypeAndName(appContext, sceneToken, true);
        int type = typePair.first;
        String networkName = typePair.second;
        GetNetworkStatusResponse result = new GetNetworkStatusResponse();
        // Types -1 and -2 both count as not connected, and any other type counts as connected.
        result.isConnected = (type != -1 && type != -2);
        result.networkType = NetWorkUtils.getNetworkTypeName(type);
        result.networkName = networkName;
        // Only a VPN state of 1 sets isVPNConnected.
        result.isVPNConnected = NetWorkUtils.getVpnState(appContext) == 1;
        NetStatusProvider netStatusProvider = NetStatusProvider.getInstance();
        result.networkQuality = netStatusProvider.getStatus().getCode();
        result.tcpRTT = netStatusProvider.getDownlinkKbps();
        result.httpRTT = netStatusProvider.getShortLinkLatency();
        result.throughRTT = netStatusProvider.getShortLinkResponse();
        msiContext.onSuccess(result);
    }

    @MsiApiMethod(name = "getNetworkStatus", request = GetNetworkStatusParam.class, response = GetNetworkStatusResponse.class
    )
    public void getNetworkStatus(GetNetworkStatusParam param, MsiContext msiContext) {
        // Stays an empty string when the param or its _mt is absent, but a present _mt can still
        // supply null.
        String sceneToken = "";
        if (param != null && param._mt != null) {
            sceneToken = param._mt.sceneToken;
        }

        // Declared final so the anonymous callback can capture it.
        final Context appContext = ApiPortalGlobalEnv.getContext();
        if (MsiPermissionGuard.isPermissionGranted(appContext, "Locate.once", sceneToken)) {
            respondWithStatus(appContext, sceneToken, msiContext);
        } else {
            msiContext.requestPermissions(new String[]{"Locate.once"}, sceneToken, new IMsiPermissionCallback() {
                // The callback's own sceneToken parameter hides the outer one, so the response
                // uses the token passed back with the permission result.
                @Override
                public void onPermissionResult(String sceneToken, String[] permissions, int[] grantResults, String des) {
                    ApiLog.log("getNetworkStatus permission result, token: " + sceneToken + " id: " + Arrays.toString(permissions)
                            + " code: " + Arrays.toString(grantResults) + " des:" + des);
                    //无论是否通过，都需要返回一个权限结果
                    respondWithStatus(appContext, sceneToken, msiContext);
                }
            });
        }
    }
}
