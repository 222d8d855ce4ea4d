package com.dianping.dataservice.mapi;

/**
 * The host's values the mapi layer asks for: the device id (dpid), the app id and the Yoda
 * verification page style. This app registers none of its own, so the defaults answer: no dpid,
 * app id 0 (MapiConfig then derives it from the package), style 0.
 */
public class MApiServiceConfig {

    public interface Provider {
        String dpid(boolean create);

        int appid();

        int yodaStyleId();
    }

    private static final Provider DEFAULT = new Provider() {
        @Override
        public String dpid(boolean create) {
            return "";
        }

        @Override
        public int appid() {
            return 0;
        }

        @Override
        public int yodaStyleId() {
            return 0;
        }
    };

    public static Provider getProvider() {
        return DEFAULT;
    }
}
