package com.sankuai.xm.login.manager;

import com.sankuai.xm.IMCore;
import com.sankuai.xm.im.connection.ConnectStatus;

/**
 * The IM client's view of its long connection: whether it is signed in, and whether it may sign
 * in again while the app is in the background.
 */
public class ConnectionClient {
    private volatile boolean allowBackgroundLogin = true;

    public boolean isLogin() {
        return IMCore.getInstance().getConnectStatus() == ConnectStatus.CONNECTED;
    }

    public void setAllowBackgroundLogin(boolean allow) {
        this.allowBackgroundLogin = allow;
    }
}
