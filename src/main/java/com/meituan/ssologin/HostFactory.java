package com.meituan.ssologin;

/**
 * The hosts the SSO login talks to, one set per server environment. This build names no sign-in
 * server: every environment answers the local machine, so requests are refused and the callers
 * take their failure paths. The app id, client id and client secret are likewise empty.
 */
public final class HostFactory {

    /** The hosts of the environment chosen by {@link #setHostType(HostType)}; production until then. */
    public static Hosts hosts = new ProdHosts();

    private HostFactory() {
    }

    public static Hosts getHosts() {
        return hosts;
    }

    public static void setHostType(HostType hostType) {
        if (hostType == HostType.TEST) {
            hosts = new TestHosts();
        } else if (hostType == HostType.PPE) {
            hosts = new PpeHosts();
        } else {
            hosts = new ProdHosts();
        }
    }

    /**
     * Host names and base urls of one environment. Base urls end with "/".
     */
    public abstract static class Hosts {

        /** No sign-in server is configured: the local machine stands in for every host. */
        private static final String NO_SERVER_HOST = "localhost";

        /** Host of the SSO server, without scheme; its cookies (TGC) are set for this host. */
        public String getSsoHost() {
            return NO_SERVER_HOST;
        }

        public String getSsoBaseUrl() {
            return "https://" + getSsoHost() + "/";
        }

        /** Base url of the native login API. */
        public String getLoginHost() {
            return getSsoBaseUrl();
        }

        /** Base url of the IAM (captcha, password reset) API. */
        public String getIamHost() {
            return getSsoBaseUrl();
        }

        /** Base url of the account pages. */
        public String getBaseUrl() {
            return getSsoBaseUrl();
        }

        /** Base url of the SSO web front end. */
        public String getWebBaseUrl() {
            return getSsoBaseUrl();
        }

        /** The SSO app id (ba_client_id) of this environment; none is configured. */
        public String getAppId() {
            return "";
        }

        /** Client id for MWS-signed requests; none is configured. */
        public String getClientId() {
            return "";
        }

        /** Client secret for MWS-signed requests; none is configured. */
        public String getClientSecret() {
            return "";
        }
    }

    public static class ProdHosts extends Hosts {
    }

    public static class STHosts extends Hosts {
    }

    public static class TestHosts extends Hosts {
    }

    public static class PpeHosts extends Hosts {
    }

    public static class DevHosts extends Hosts {
    }
}
