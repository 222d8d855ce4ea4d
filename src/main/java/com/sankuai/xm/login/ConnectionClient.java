package com.sankuai.xm.login;

import com.sankuai.xm.IMCore;
import com.sankuai.xm.base.init.BaseInit;
import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.login.manager.IConnectionListener;

/**
 * The data modules' view of the long connection (IMCore): whether it is up, its listeners (kept
 * in the ListenerService, where the connection's dispatch finds them) and a reset.
 */
public class ConnectionClient extends BaseInit {
    private static final ConnectionClient INSTANCE = new ConnectionClient();

    public static ConnectionClient getInstance() {
        return INSTANCE;
    }

    private ConnectionClient() {
        super(2, AndroidBaseInit.getInstance());
    }

    public boolean isConnected() {
        return IMCore.getInstance().getConnectStatus() == ConnectStatus.CONNECTED;
    }

    public void addConnectionListener(IConnectionListener listener) {
        ServiceManager.getService(ListenerService.class).getListenable(IConnectionListener.class).register(listener);
    }

    public void removeConnectionListener(IConnectionListener listener) {
        ServiceManager.getService(ListenerService.class).getListenable(IConnectionListener.class).remove(listener);
    }

    /**
     * Drops the link and, as after a network loss, signs the last account in again; without a
     * link there is nothing to reset.
     */
    public void reset() {
        if (IMCore.getInstance().getConnectStatus() == ConnectStatus.NONE_NET) {
            return;
        }
        IMCore.getInstance().onNetworkChanged(false);
        IMCore.getInstance().onNetworkChanged(true);
    }
}
