// Stand-in for the long-connection network SDK's secure cell type: a connection's side of the secure handshake.
package com.dianping.nvnetwork.tunnel.Encrypt;

import android.os.Message;

import java.net.InetAddress;

public interface SocketSecureCell {
    InetAddress getSecureSocketAddress();

    boolean writeSecure(SecureProtocolData securePackage);

    void readSecure(SocketSecureCell listener);

    void notifyMessage(Message msg);

    boolean isSocketConnected();
}
