/*
 * Holds a single process-wide success listener and forwards login results to it. setListener
 * replaces any earlier listener, and passing null turns delivery off.
 */
package com.meituan.ssologin.utils.business;

import com.meituan.ssologin.utils.Utils;

public class LoginHelper {
    private static volatile LoginHelper instance = null;
    private SSOLoginListener listener;

    public static LoginHelper getInstance() {
        if (instance == null) {
            synchronized (LoginHelper.class) {
                if (instance == null) {
                    instance = new LoginHelper();
                }
            }
        }
        return instance;
    }

    private LoginHelper() {
    }

    public void setListener(SSOLoginListener listener) {
        this.listener = listener;
    }

    public void notifyLoginSuccess(String result) {
        Utils.logDebug(this, "notifyLoginSuccess result : " + result);
        // Reading the field once into a local keeps the null check and the call on the same
        // listener, even if setListener runs in between.
        SSOLoginListener listener = this.listener;
        if (listener != null) {
            listener.onLoginSuccess(result);
        }
    }
}
