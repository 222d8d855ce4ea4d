// Stand-in for the long-connection network SDK's secure helper: the handshake frame a connection opens with, a
// secure-key packet whose body is the tunnel's secure parameters (JSON).
package com.dianping.nvnetwork.tnold.secure;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class SecureHelper {
    public static SecureProtocolData buildSecureData(JSONObject params) {
        SecureProtocolData data = new SecureProtocolData();
        data.version = 1;
        data.flag = SecureProtocol.DataPacketType.SECURE_KEY.getType();
        data.zip = 0;
        data.source = (params == null ? new JSONObject() : params).toString().getBytes(StandardCharsets.UTF_8);
        return data;
    }
}
