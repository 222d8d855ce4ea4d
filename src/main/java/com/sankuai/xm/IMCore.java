package com.sankuai.xm;

import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassport;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassportRes;
import com.sankuai.xm.base.proto.protosingal.PLogoff;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.login.manager.lvs.Address;
import com.sankuai.xm.login.manager.lvs.LvsServer;
import com.sankuai.xm.login.net.LinkSpeedLimitHelper;
import com.sankuai.xm.network.setting.HostManager;

/**
 * The long connection: opens the link to the IM server that the host setting names, signs in with
 * the account and token, and hands every other packet to its listener. One connection per process.
 */
public class IMCore {

    public interface Listener {
        void onStatusChanged(ConnectStatus status, int resCode);

        void onConnected(long uid, String cookie, String alToken);

        void onPacket(int uri, byte[] data);
    }

    private static final IMCore INSTANCE = new IMCore();

    private LvsServer.Link link;
    private volatile ConnectStatus status = ConnectStatus.DISCONNECTED;
    private volatile long uid;
    private Listener listener;
    // 最近一次登录的账号，断网恢复后用它重连；登出时清空
    private String passport;
    private String token;
    private short appId;
    private String deviceId;
    private boolean multiDevices;
    // 发包限速：每秒至多 100 个包，超出的包不发并上报
    private final LinkSpeedLimitHelper speedLimit = new LinkSpeedLimitHelper(true, 1000, 100);

    public static IMCore getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ConnectStatus getConnectStatus() {
        return status;
    }

    public long getUid() {
        return uid;
    }

    /**
     * The account the next sign-in (a reconnect) uses.
     */
    public synchronized void setUser(String passport) {
        this.passport = passport;
    }

    /**
     * The app id (its decimal text) and session token the next sign-in (a reconnect) uses.
     */
    public synchronized void setUserCredentials(String sdkAppId, String token) {
        this.appId = Short.parseShort(sdkAppId);
        this.token = token;
    }

    /**
     * Drops any current link, then connects and sends the login; the answer arrives through the
     * listener. A server that can't be reached leaves the connection DISCONNECTED.
     */
    public synchronized void connect(String passport, String token, short appId, String deviceId, boolean multiDevices) {
        this.passport = passport;
        this.token = token;
        this.appId = appId;
        this.deviceId = deviceId;
        this.multiDevices = multiDevices;
        closeLink();
        setStatus(ConnectStatus.CONNECTING, 0);
        Address address = HostManager.getInstance().getHostSetting().getLvsAddress();
        final LvsServer.Link[] self = new LvsServer.Link[1];
        self[0] = LvsServer.getInstance().connect(address, new LvsServer.Receiver() {
            @Override
            public void onPacket(byte[] data) {
                // Packets of a link that has been replaced are dropped.
                if (self[0] == link) {
                    handlePacket(data);
                }
            }

            @Override
            public void onClosed() {
                synchronized (IMCore.this) {
                    if (self[0] == link) {
                        closeLink();
                        setStatus(ConnectStatus.DISCONNECTED, 0);
                    }
                }
            }
        });
        link = self[0];
        if (link == null) {
            setStatus(ConnectStatus.DISCONNECTED, 0);
            return;
        }
        PLoginByPassport login = new PLoginByPassport();
        login.passport = passport;
        login.token = token;
        login.appId = appId;
        login.deviceId = deviceId;
        login.multiDevices = multiDevices;
        link.send(login.marshall());
    }

    private void handlePacket(byte[] data) {
        int uri = ProtoPacketV2.peekUri(data);
        if (uri == PLoginByPassport.RES_URI) {
            PLoginByPassportRes res = new PLoginByPassportRes();
            res.unmarshall(data);
            if (res.resCode == 0) {
                uid = res.uid;
                setStatus(ConnectStatus.CONNECTED, 0);
                if (listener != null) {
                    listener.onConnected(res.uid, res.cookie, res.alToken);
                }
            } else {
                synchronized (this) {
                    closeLink();
                }
                setStatus(ConnectStatus.AUTH_FAILURE, res.resCode);
            }
            return;
        }
        if (listener != null) {
            listener.onPacket(uri, data);
        }
    }

    /**
     * Sends a packet on a signed-in connection; false when there is none or when the packet is
     * over the link's speed limit.
     */
    public synchronized boolean sendPacket(ProtoPacketV2 packet) {
        if (link == null || status != ConnectStatus.CONNECTED) {
            return false;
        }
        byte[] data = packet.marshall();
        if (speedLimit.isOverLimit() == 1) {
            speedLimit.reportRequestCountOverLimit("send packet over limit", data);
            return false;
        }
        link.send(data);
        return true;
    }

    /**
     * Signs out on the server, then drops the link.
     */
    public synchronized void logoff() {
        if (link != null && status == ConnectStatus.CONNECTED) {
            PLogoff logoff = new PLogoff();
            logoff.uid = uid;
            link.send(logoff.marshall());
        }
        closeLink();
        uid = 0;
        passport = null;
        token = null;
        setStatus(ConnectStatus.LOGOFF, 0);
    }

    /**
     * Losing the network drops the link (NONE_NET); when it comes back, the last account signs in
     * again.
     */
    public synchronized void onNetworkChanged(boolean available) {
        if (!available) {
            if (link != null || status == ConnectStatus.CONNECTING) {
                closeLink();
                setStatus(ConnectStatus.NONE_NET, 0);
            }
        } else if (status == ConnectStatus.NONE_NET && passport != null) {
            connect(passport, token, appId, deviceId, multiDevices);
        }
    }

    /**
     * Drops the link and keeps the uid, so a later connect can sign the same account in again.
     */
    public synchronized void disconnect() {
        closeLink();
        setStatus(ConnectStatus.DISCONNECTED, 0);
    }

    private void closeLink() {
        if (link != null) {
            link.close();
            link = null;
        }
    }

    private void setStatus(ConnectStatus newStatus, int resCode) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        if (listener != null) {
            listener.onStatusChanged(newStatus, resCode);
        }
    }
}
