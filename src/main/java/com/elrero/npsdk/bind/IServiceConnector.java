/*
 * Receives the service manager on connect, and is notified on disconnect.
 */
package com.elrero.npsdk.bind;

import com.elrero.npsdk.api.IServiceManager;

public interface IServiceConnector {
    public abstract void onConnected(IServiceManager iServiceManager);

    public abstract void onDisconnected();
}
