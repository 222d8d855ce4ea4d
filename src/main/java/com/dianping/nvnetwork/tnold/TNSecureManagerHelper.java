/*
 * Binds one SocketSecureManager per tunnel, named by the app key, to the tunnel's connections.
 * initSecureConnection gives each connection a cell, registers it with the manager, stores it in a
 * concurrent map and then, on a background executor, prepares the connection and, when encryption
 * is configured, initializes the manager and writes the handshake packet. Incoming key-exchange
 * and secure-exception packets go through handleKeyGenerate or handleSecureException to
 * handleSecureData, which hands them to the manager with that connection's cell. decryptPayload
 * decrypts a packet's byte array with a key looked up from its JSON payload. releaseSecureCell
 * takes a connection's cell out of both the map and the manager.
 */
package com.dianping.nvnetwork.tnold;

import android.content.Context;

import com.dianping.nvnetwork.tnold.secure.NormalCacheSecureInfo;
import com.dianping.nvnetwork.tnold.secure.SecureHelper;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.StringUtils;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TNSecureManagerHelper {

    private static final String TAG = LogTagUtils.buildTag("TNSecureManagerHelper");

    private final SocketSecureManager secureManager;

    private final NvTunnelCoreBaseAdapter adapter;

    private final TNBaseTunnel.SecureDelegate delegate;

    /**
     * Entries are added in initSecureConnection and removed in releaseSecureCell; as a
     * ConcurrentHashMap it rejects a null connection key.
     */
    private final Map<TNBaseConnection, SocketSecureCell> connectionCells;

    public TNSecureManagerHelper(NvTunnelCoreBaseAdapter adapter, Context ctx, TNBaseTunnel.SecureDelegate delegate){
        // The app key names both the manager instance and its cache, and an empty one is rejected
        // before any state is built.
        String tunnelName = adapter.getConfig().getAppKey();
        if (StringUtils.isEmpty(tunnelName)) {
            throw new IllegalArgumentException("tunnelName can not be null.");
        }

        this.connectionCells = new ConcurrentHashMap<>();
        this.secureManager = SocketSecureManager.newInstance(tunnelName);
        this.secureManager.enableSignB2key(true);
        // Secure info is cached only when the config enables it; otherwise the manager gets no
        // cache.
        if(adapter.getConfig().isCacheEnabled()) {
            this.secureManager.setCacheSecureInfo(new NormalCacheSecureInfo(ctx, tunnelName));
        }

        this.adapter = adapter;
        this.delegate = delegate;

        // The delegate gets a back reference only after every field is assigned.
        if(this.delegate!=null){
            this.delegate.setSecureManagerHelper(this);
        }

    }

    public void handleSecureException(SecureProtocolData secureData, TNBaseConnection connection) {
        if (secureData == null) {
            return;
        }
        // Only packets whose encryptFlag marks a secure exception are forwarded; all others are
        // ignored.
        if (SecureProtocol.DataPacketType.isSecureException(secureData.encryptFlag)) {
            handleSecureData(secureData, connection);
        }
    }

    public void decryptPayload(SecureProtocolData secureData) throws Exception {
        if (secureData == null) {
            return;
        }

        // Only secure packets with a payload are touched. A missing or empty "b" or "t" returns
        // without decrypting and without error; only a failed key lookup throws, and success
        // replaces array in place.
        if (secureData.isSecure && secureData.payload != null) {
            JSONObject json = new JSONObject(secureData.payload);
            if (json.has("b") && json.has("t")) {
                final String b = json.getString("b");
                final String t = json.getString("t");
                if (!SecureTools.isEmpty(b) && !SecureTools.isEmpty(t)) {
                    String b2key = secureManager.getB2keyByB2(t, b);
                    if (SecureTools.isEmpty(b2key)) {
                        Logger.i(TAG, "process data packet, encrypt error.");
                        throw new DataParseException("b2key is empty.");
                    } else {
                        //解密
                        secureData.array = secureManager.decryptData(secureData.array, b2key);
                    }
                }
            }
        }
    }

    public void handleSecureData(SecureProtocolData secureData, TNBaseConnection connection) {
        if (secureData == null) {
            return;
        }
        // A connection with no cell, before init or after release, has its packet silently
        // dropped.
        SocketSecureCell cell = connectionCells.get(connection);
        if(cell!=null){
            secureManager.handlerSecureProtocol(cell, secureData);
        }
    }


    public void initSecureConnection(final TNBaseConnection connection) {
        // The cell is registered and mapped before the background task runs, so replies to the
        // handshake written there can be matched to this connection.
        final SocketSecureCell cell = new TNV2SocketSecureCell(connection, this);
        secureManager.addSocketSecureHandler(cell);
        connectionCells.put(connection, cell);

        ExecutorTask.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // prepare runs even when encryption is off; the early return below still
                    // leaves the cell registered.
                    connection.prepare();

                    if (!adapter.getConfig().isEncrypted()) {
                        Logger.i(getTag(), "tunnel close encrypt.");
                        return;
                    }

                    // The manager is shared by all connections of the tunnel, so init runs only
                    // while it is not yet encrypted and later connections reuse its state.
                    if (!secureManager.isEncrypted()) {
                        Logger.i(getTag(), "init secure tunnel.");
                        secureManager.init();
                    } else {
                        Logger.i(getTag(), "has init the secure tunnel.");
                    }

                    // With no delegate, buildSecureData receives null params.
                    final SecureProtocolData secureProtocolData = SecureHelper.buildSecureData(delegate != null ? delegate.getSecureParams() : null);
                    cell.writeSecure(secureProtocolData);
                } catch (Throwable e) {
                    // Any failure, including one from prepare, removes the connection from the
                    // adapter.
                    Logger.error(getTag(), e);
                    adapter.removeConnection(connection);
                }
            }
        });
    }

    public boolean handleKeyGenerate(SecureProtocolData secureProtocolData, TNBaseConnection connection) {
        if (secureProtocolData == null) {
            return false;
        }

        // The decision uses flag; on a match, flag is copied into encryptFlag before the packet is
        // handed on. The return value tells the caller the packet was a key-exchange packet,
        // whether or not a cell existed.
        final boolean isSecureProtocol = SecureProtocol.DataPacketType.isSecureProtocol(secureProtocolData.flag);

        if(isSecureProtocol){
            //处理秘钥生成
            Logger.i(TAG, "handler key generate, flag: " + secureProtocolData.flag);
            secureProtocolData.encryptFlag = secureProtocolData.flag;
            handleSecureData(secureProtocolData, connection);
        }
        return isSecureProtocol;
    }


    public void releaseSecureCell(TNBaseConnection connection){

        // Removal comes first, so a second call finds no cell and does nothing.
        SocketSecureCell cell = connectionCells.remove(connection);
        if (cell != null) {
            secureManager.removeSocketSecureHandler(cell);
        }
    }

    static String getTag() {
        return TAG;
    }

    public void addEventListener(SocketSecureManager.OnSocketSecureManagerEventLisenter lisenter){
        this.secureManager.addOnSocketSecureManagerEventLisenter(lisenter);
    }

    /**
     * Serialization uses the same shared manager that holds the tunnel's keys.
     */
    public ByteBuffer toByteBuffer(SecureProtocolData secureData){
        return TNSecureTools.toByteBuffer(secureData, secureManager);
    }

    public boolean isEncrypted(){
        return secureManager.isEncrypted();
    }

    public void setDeviceInfo(String uuid, String idfaString, String osVersion, String deviceModel){
        secureManager.setDeviceInfo(uuid, idfaString, osVersion, deviceModel);
    }


}
