/*
 * Adapter that implements every ConnectionListener callback as an empty method, so a subclass or
 * anonymous instance can override only the events it cares about and ignore the rest.
 */
package com.sankuai.xm.login.manager;

import com.sankuai.xm.login.beans.AuthResult;

public class BaseConnectionListener implements ConnectionListener {
    @Override
    public void onDataReceived(int appId, byte[] tlvData) {

    }

    @Override
    public void onSessionEvent(long sessionId, int event) {

    }

    @Override
    public void onConnectStatusChanged(int status) {

    }

    @Override
    public void onNetworkChanged(boolean newState) {

    }

    @Override
    public void onAuthResult(AuthResult auth) {

    }

    @Override
    public void onStatusCode(int code) {

    }
}
