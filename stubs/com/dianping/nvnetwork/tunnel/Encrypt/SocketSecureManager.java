// Stand-in for the long-connection network SDK's secure manager, a key-exchange engine, one per tunnel name: there is
// no key exchange with a server here, so it never holds a key (not encrypted, no b2key for any b2) and a key packet a
// server sends finds no cipher; it keeps its connections' cells, its listeners, secure cache and device info.
package com.dianping.nvnetwork.tunnel.Encrypt;

import com.dianping.nvnetwork.tnold.secure.NormalCacheSecureInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketSecureManager {
    private static final Map<String, SocketSecureManager> managers = new ConcurrentHashMap<>();

    private final String tunnelName;
    private final List<SocketSecureCell> cells = new CopyOnWriteArrayList<>();
    private final List<OnSocketSecureManagerEventLisenter> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean signB2key;
    private volatile NormalCacheSecureInfo cacheSecureInfo;
    private volatile String[] deviceInfo;

    private SocketSecureManager(String tunnelName) {
        this.tunnelName = tunnelName;
    }

    public static SocketSecureManager newInstance(String tunnelName) {
        return managers.computeIfAbsent(tunnelName, SocketSecureManager::new);
    }

    public void enableSignB2key(boolean enable) {
        signB2key = enable;
    }

    public void setCacheSecureInfo(NormalCacheSecureInfo info) {
        cacheSecureInfo = info;
    }

    public void setDeviceInfo(String uuid, String idfa, String osVersion, String deviceModel) {
        deviceInfo = new String[]{uuid, idfa, osVersion, deviceModel};
    }

    public void addSocketSecureHandler(SocketSecureCell cell) {
        cells.add(cell);
    }

    public void removeSocketSecureHandler(SocketSecureCell cell) {
        cells.remove(cell);
    }

    public void addOnSocketSecureManagerEventLisenter(OnSocketSecureManagerEventLisenter listener) {
        listeners.add(listener);
    }

    public boolean isEncrypted() {
        return false;
    }

    public void init() {
    }

    public void handlerSecureProtocol(SocketSecureCell cell, SecureProtocolData data) {
    }

    public String getB2keyByB2(String t, String b) {
        return null;
    }

    public byte[] decryptData(byte[] data, String b2key) {
        return data;
    }

    public interface OnSocketSecureManagerEventLisenter {
    }
}
