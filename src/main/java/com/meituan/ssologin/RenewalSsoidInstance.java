package com.meituan.ssologin;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the ssoid renewal in progress: the listeners waiting for it, whether it is running,
 * and the ssoid, tgc and auth style that a second-factor check during the renewal sends along.
 */
public final class RenewalSsoidInstance {

    public static final RenewalSsoidInstance instance = new RenewalSsoidInstance();

    public String ssoId;

    public String tgc;

    public String loginType;

    private final List<OnRenewalSsoidListener> listeners = new ArrayList<>();

    private boolean renewing;

    private RenewalSsoidInstance() {
    }

    public List<OnRenewalSsoidListener> getListeners() {
        return listeners;
    }

    public void clearListeners() {
        listeners.clear();
    }

    public boolean getRenewing() {
        return renewing;
    }

    public void setRenewing(boolean renewing) {
        this.renewing = renewing;
    }
}
