/*
 * Single ConnectionListener that fans each connection event out to every IConnectionListener
 * registered in the shared ListenerService. Each incoming callback calls a protected dispatch
 * method, which builds a per-listener callback and hands it to the notifiable view of the service.
 * Registration and removal go through the listenable view, and both views are keyed by
 * IConnectionListener.class. Subclasses can call the dispatch methods directly to raise events
 * without an incoming callback.
 */
package com.sankuai.xm.login.manager;

import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.login.beans.AuthResult;

public class CompositeConnectionListener implements ConnectionListener {
    /**
     * Looked up once when the instance is created; every dispatch, add and remove call goes
     * through this reference.
     */
    private ListenerService listenerService = ServiceManager.getService(ListenerService.class);

    protected void dispatchAuthResult(final AuthResult auth) {
        // The callback returns false here, and every other dispatcher in this class does the same.
        listenerService.getNotifiable(IConnectionListener.class).dispatch(new CollectionUtils.EachCallback<IConnectionListener>() {
            @Override
            public boolean onEach(IConnectionListener iConnectionListener) {
                iConnectionListener.onAuthResult(auth);
                return false;
            }
        });
    }

    /**
     * The same byte array reference reaches every listener without a copy, so a listener that
     * changes it changes what later listeners see.
     */
    protected void dispatchData(final int appId, final byte[] tlvData) {
        listenerService.getNotifiable(IConnectionListener.class).dispatch(new CollectionUtils.EachCallback<IConnectionListener>() {
            @Override
            public boolean onEach(IConnectionListener iConnectionListener) {
                iConnectionListener.onDataReceived(appId, tlvData);
                return false;
            }
        });
    }

    protected void dispatchSession(final long sessionId, final int event) {
        listenerService.getNotifiable(IConnectionListener.class).dispatch(new CollectionUtils.EachCallback<IConnectionListener>() {
            @Override
            public boolean onEach(IConnectionListener iConnectionListener) {
                iConnectionListener.onSessionEvent(sessionId, event);
                return false;
            }
        });
    }

    protected void dispatchNetwork(final boolean isAvailable) {
        listenerService.getNotifiable(IConnectionListener.class).dispatch(new CollectionUtils.EachCallback<IConnectionListener>() {
            @Override
            public boolean onEach(IConnectionListener iConnectionListener) {
                iConnectionListener.onNetworkChanged(isAvailable);
                return false;
            }
        });
    }

    protected void dispatchConnectStatus(final int status) {
        listenerService.getNotifiable(IConnectionListener.class).dispatch(new CollectionUtils.EachCallback<IConnectionListener>() {
            @Override
            public boolean onEach(IConnectionListener iConnectionListener) {
                iConnectionListener.onConnectStatusChanged(status);
                return false;
            }
        });
    }

    /**
     * Status codes exist only on the wider ConnectionListener interface, so the notifiable is
     * still keyed by IConnectionListener.
     */
    protected void dispatchStatusCode(final int code) {
        listenerService.getNotifiable(IConnectionListener.class).dispatch(new CollectionUtils.EachCallback<IConnectionListener>() {
            @Override
            public boolean onEach(IConnectionListener iConnectionListener) {
                // Listeners that implement only IConnectionListener are skipped, so they never see
                // status codes.
                if (iConnectionListener instanceof ConnectionListener) {
                    ((ConnectionListener) iConnectionListener).onStatusCode(code);
                }
                return false;
            }
        });
    }

    public void addListener(IConnectionListener listener) {
        // Sets the priority to the largest int value before registering; the effect of that value
        // depends on ListenerService.
        listenerService.getListenable(IConnectionListener.class).setPriority(Integer.MAX_VALUE).register(listener);
    }

    /**
     * This override and the five after it only forward to the matching dispatch method.
     */
    @Override
    public void onAuthResult(AuthResult auth) {
        dispatchAuthResult(auth);
    }

    @Override
    public void onDataReceived(int appId, byte[] tlvData) {
        dispatchData(appId, tlvData);
    }

    @Override
    public void onSessionEvent(long sessionId, int event) {
        dispatchSession(sessionId, event);
    }

    @Override
    public void onNetworkChanged(boolean newState) {
        dispatchNetwork(newState);
    }

    @Override
    public void onConnectStatusChanged(int status) {
        dispatchConnectStatus(status);
    }

    @Override
    public void onStatusCode(int code) {
        dispatchStatusCode(code);
    }

    /**
     * Removes through the same listenable view that addListener registers with.
     */
    public void removeListener(IConnectionListener listener) {
        listenerService.getListenable(IConnectionListener.class).remove(listener);
    }
}
