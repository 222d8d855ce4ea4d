package com.meituan.ssologin;

import com.meituan.ssologin.callback.AuthorizationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the authorization login: the listeners waiting for it and whether its screen is
 * already showing, so a second request only adds its listener.
 */
public final class AuthLoginInstance {

    public static final AuthLoginInstance instance = new AuthLoginInstance();

    private final List<AuthorizationListener> listeners = new ArrayList<>();

    private boolean loggedIn;

    private AuthLoginInstance() {
    }

    public List<AuthorizationListener> getListeners() {
        return listeners;
    }

    public void clearListeners() {
        listeners.clear();
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
