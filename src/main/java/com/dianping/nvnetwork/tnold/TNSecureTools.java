package com.dianping.nvnetwork.tnold;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;

import java.nio.ByteBuffer;

/**
 * Frames a tunnel's secure data in the secure protocol (the SDK's cipher is absent, so the data
 * goes as given).
 */
final class TNSecureTools {

    private TNSecureTools() {
    }

    static ByteBuffer toByteBuffer(SecureProtocolData secureData, SocketSecureManager secureManager) {
        return new SecureProtocol().encode(secureData);
    }
}
