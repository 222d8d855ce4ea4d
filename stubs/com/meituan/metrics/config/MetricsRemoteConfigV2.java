// Stand-in for the metrics SDK's remote config bean (the config server is not here): report limits and the response-time sampling.
package com.meituan.metrics.config;

import java.util.Map;

public class MetricsRemoteConfigV2 {

    /** Reports a day in all; 0 is no limit. */
    public int dayLimit;
    /** Reports a day per page; 0 is no limit. */
    public int dayLimitPerPage;
    public ResponseConfig responseConfig;

    public static class ResponseConfig {
        public boolean enable;
        /** Milliseconds after which a response is reported as timed out; 0 keeps the default. */
        public int timeout;
        /** Sample rate per page name; "*" for the other pages. */
        public Map<String, Double> pages;
    }
}
