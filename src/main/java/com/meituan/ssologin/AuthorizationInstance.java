package com.meituan.ssologin;

import com.meituan.ssologin.callback.AuthorizationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the authorization screen: the listeners waiting for its result and whether it is
 * running.
 */
public final class AuthorizationInstance {

    public static final AuthorizationInstance instance = new AuthorizationInstance();

    private final List<AuthorizationListener> listeners = new ArrayList<>();

    private boolean authorizing;

    private AuthorizationInstance() {
    }

    public List<AuthorizationListener> getListeners() {
        return listeners;
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void setAuthorizing(boolean authorizing) {
        this.authorizing = authorizing;
    }
}
