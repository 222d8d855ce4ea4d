// Stand-in for the IM SDK's backend host table, a backend server: no IM server is reachable here, so every host is empty and requests built on it fail.
package com.sankuai.xm.network.setting;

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

        /** The base of the file and group APIs, for https or plain http. */
        public String getHost(boolean https) {
            return host;
        }

        /** The base of the IM HTTP APIs, for https or plain http. */
        public String getHttpHost(boolean https) {
            return host;
        }
    }
}
