// Stand-in for the IM SDK's backend host table, a backend server: the IM HTTP APIs go to the host the setting xm.http.host names (a server on this machine; none by default, so requests built on it fail), and so do the file and group APIs; the long connection goes to the address the setting xm.lvs.address names (the in-process IM server stand-in by default).
package com.sankuai.xm.network.setting;

import com.sankuai.xm.login.manager.lvs.Address;

public class HostManager {

    private static final HostManager INSTANCE = new HostManager();

    private final HostSetting hostSetting = new HostSetting();

    public static HostManager getInstance() {
        return INSTANCE;
    }

    public HostSetting getHostSetting() {
        return hostSetting;
    }

    public static class HostSetting {

        private final String host = "";

        /** The base of the file and group APIs, for https or plain http: the IM server, the setting xm.http.host. */
        public String getHost(boolean https) {
            return System.getProperty("xm.http.host", host);
        }

        /** The base of the IM HTTP APIs, for https or plain http: the setting xm.http.host. */
        public String getHttpHost(boolean https) {
            return System.getProperty("xm.http.host", host);
        }

        /**
         * The long connection's server, from the setting xm.lvs.address (host:port); by default the
         * in-process IM server stand-in on this machine.
         */
        public Address getLvsAddress() {
            String value = System.getProperty("xm.lvs.address", Address.LOCAL_HOST + ":0");
            int colon = value.lastIndexOf(':');
            if (colon < 0) {
                return new Address(value, 0);
            }
            return new Address(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
        }
    }
}
