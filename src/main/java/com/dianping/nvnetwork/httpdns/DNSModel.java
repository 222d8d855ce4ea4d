package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;

import java.util.List;

/**
 * A host and the addresses the remote DNS config gives for it.
 */
public class DNSModel {

    private String host;

    private List<String> addresses;

    public void setHost(String host) {
        this.host = host;
    }

    public void setAddresses(List<String> addresses) {
        this.addresses = addresses;
    }

    /**
     * A host with at least one non-empty address.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(host) || addresses == null) {
            return false;
        }
        for (String address : addresses) {
            if (!TextUtils.isEmpty(address)) {
                return true;
            }
        }
        return false;
    }
}
