/*
 * Holds the network-monitor settings, parsed from a JSON object pushed in at runtime, as a lazily
 * created singleton. applyConfig stores the JSON and re-reads the switch, hosts, host sets,
 * throughput window minimums and QUIC thresholds into volatile fields. Most other getters read the
 * stored JSON on every call and fall back to built-in defaults. Threshold pairs are strings of the
 * form high|low. setConfig replaces only the JSON, so values cached by applyConfig keep their old
 * settings until applyConfig runs again.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetMonitorConfig {

    private static final String DEFAULT_PING_HOST = "tunnel-ping.example";
    private static final String DEFAULT_HTTP_PING_HOST = "http-ping.example";
    private static final boolean DEFAULT_ENABLED = false;
    private static volatile NetMonitorConfig instance;
    /**
     * volatile because applyConfig may swap these fields on one thread while monitor tasks read
     * them on another; each host set is replaced with a new set, never modified in place.
     */
    private volatile boolean enabled;
    private volatile int reportSimpleRate;
    private volatile String defaultPingHost;
    private volatile String defaultHttpPingHost;
    private volatile Set<String> confHostList;
    private volatile Set<String> imgHostList;
    private volatile Set<String> fileHostList;
    private volatile Set<String> apiHostBlackList;


    /**
     * Kept from the last valid parse: a missing or malformed key in a later config leaves the
     * previous value in place.
     */
    private volatile int tcpRttQuicLow;
    private volatile int tcpRttQuicHigh;
    private volatile int ttfbQuicLow;
    private volatile int ttfbQuicHigh;
    private volatile int minThroughputWinReqSize;
    private volatile int minThroughputWinRevSize;

    /**
     * Shared fallbacks for the high|low pairs: 750 is used for the first (high) part and 180 for
     * the second (low) part.
     */
    private static final int DEFAULT_LOW_THRESHOLD_MS = 180;
    private static final int DEFAULT_HIGH_THRESHOLD_MS = 750;
    private static final double DEFAULT_HTTP_PING_HIGH = DEFAULT_HIGH_THRESHOLD_MS;
    private static final double DEFAULT_HTTP_PING_LOW = DEFAULT_LOW_THRESHOLD_MS;
    private static final double DEFAULT_PING_HIGH = DEFAULT_HIGH_THRESHOLD_MS;
    private static final double DEFAULT_PING_LOW = DEFAULT_LOW_THRESHOLD_MS;
    /**
     * The plain and weak ping intervals both default to milliseconds (60 000 and 10 000) and are
     * returned as doubles.
     */
    private static final double DEFAULT_PING_INTERVAL_MS = 60 * 1000;
    private static final double DEFAULT_PING_INTERVAL_WEAK_MS = 10 * 1000;
    /**
     * Given in milliseconds and divided by 1000 in the getters, so the defaults reach callers as
     * 0.35 and 0.65.
     */
    private static final double DEFAULT_TCP_RTT_WEAK_MS = 350;
    private static final double DEFAULT_HTTP_RTT_WEAK_MS = 650;
    private static final int DEFAULT_WINDOW_SIZE = 480;
    private static final int DEFAULT_THROUGHPUT_RATE = 1024;
    private static final int DEFAULT_PING_TIMEOUT_MS = 3000;
    private static final int DEFAULT_PING_COUNT = 3;

    private static final double DEFAULT_THROUGHPUT_WEAK_LINE = 5 * 1024.0;
    private static final List<Integer> DEFAULT_PING_PORTS =  Arrays.asList(80,443);
    /**
     * Starts empty, so every JSON-backed getter returns its default until applyConfig or setConfig
     * supplies data.
     */
    private JSONObject config;

    /**
     * Sets every cached field to a non-null default, so the getters never return null sets or
     * hosts before any config arrives.
     */
    private NetMonitorConfig() {
        config = new JSONObject();
        enabled = DEFAULT_ENABLED;
        defaultPingHost = DEFAULT_PING_HOST;
        defaultHttpPingHost = DEFAULT_HTTP_PING_HOST;
        confHostList = new HashSet<>();
        imgHostList = new HashSet<>();
        fileHostList = new HashSet<>();
        apiHostBlackList = new HashSet<>();
        minThroughputWinReqSize = 2;
        minThroughputWinRevSize = 8000;
        tcpRttQuicLow = DEFAULT_WINDOW_SIZE;
        tcpRttQuicHigh = DEFAULT_WINDOW_SIZE;
        ttfbQuicLow = DEFAULT_WINDOW_SIZE;
        ttfbQuicHigh = DEFAULT_WINDOW_SIZE;
    }

    public static NetMonitorConfig getInstance() {
        if (instance == null) {
            synchronized (NetMonitorConfig.class) {
                if (instance == null) {
                    instance = new NetMonitorConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Empty strings are skipped, and a missing array gives an empty set.
     */
    private Set<String> parseHostSet(JSONArray array) {
        Set<String> hostSet = new HashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String item = array.optString(i);
                if (!TextUtils.isEmpty(item)) {
                    hostSet.add(item);
                }
            }
        }
        return hostSet;
    }

    /**
     * Uses optInt, so an entry that is not a number becomes 0 instead of failing the whole list.
     */
    private List<Integer> parseIntList(JSONArray array) {
        List<Integer> intList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                intList.add(array.optInt(i));
            }
        }
        return intList;
    }

    /**
     * Expects low|high, with the low value first, which is the reverse of the high|low order the
     * ThresholdTime-style getters read.
     */
    private void parseTcpRttQuicThreshold(String string){
        if (!TextUtils.isEmpty(string)){
            // split takes a regular expression, so the pipe must be escaped; an unescaped | would
            // split between every character.
            String splitStr = "\\|";
            String[] arr = string.split(splitStr);
            // With fewer than two parts nothing changes; String.split drops trailing empty
            // strings, so "480|" has one part and keeps both old values.
            if (arr != null && arr.length >= 2){
                // Each half is parsed on its own, so a bad low value does not stop the high value
                // from updating.
                try {
                    if (!TextUtils.isEmpty(arr[0])){
                        tcpRttQuicLow = Integer.parseInt(arr[0]);
                    }
                } catch (Exception e) {
                }
                try {
                    if (!TextUtils.isEmpty(arr[1])){
                        tcpRttQuicHigh = Integer.parseInt(arr[1]);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same low|high rule as the TCP RTT threshold, applied to the TTFB QUIC fields.
     */
    private void parseTtfbQuicThreshold(String string){
        if (!TextUtils.isEmpty(string)){
            String splitStr = "\\|";
            String[] arr = string.split(splitStr);
            if (arr != null && arr.length >= 2){
                try {
                    if (!TextUtils.isEmpty(arr[0])){
                        ttfbQuicLow = Integer.parseInt(arr[0]);
                    }
                } catch (Exception e) {
                }
                try {
                    if (!TextUtils.isEmpty(arr[1])){
                        ttfbQuicHigh = Integer.parseInt(arr[1]);
                    }
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * A null argument leaves everything as it was; otherwise each cached field is rebuilt from the
     * new object, and missing keys reset to their defaults, except the QUIC thresholds.
     */
    public void applyConfig(JSONObject config) {
        if (config == null) return;
        this.config = config;

        enabled = this.config.optBoolean("NetMonitor.Enable", DEFAULT_ENABLED);
        reportSimpleRate = this.config.optInt("NetMonitor.ReportSimpleRate", 0);
        defaultPingHost = this.config.optString("NetMonitor.DefaultPingHost", DEFAULT_PING_HOST);
        defaultHttpPingHost = this.config.optString("NetMonitor.DefaultHttpPingHost", DEFAULT_HTTP_PING_HOST);
        minThroughputWinReqSize = this.config.optInt("NetMonitor.minCalTPWinReqSize", 2);
        minThroughputWinRevSize = this.config.optInt("NetMonitor.minCalTPWinRevSize", 8000);
        confHostList = parseHostSet(this.config.optJSONArray("NetMonitor.confHostList"));
        imgHostList = parseHostSet(this.config.optJSONArray("NetMonitor.imgHostList"));
        fileHostList = parseHostSet(this.config.optJSONArray("NetMonitor.fileHostList"));
        apiHostBlackList = parseHostSet(this.config.optJSONArray("NetMonitor.apiHostBlackList"));
        // optString returns an empty string for a missing key, which the parser treats as leave
        // unchanged.
        parseTcpRttQuicThreshold(this.config.optString("NetMonitor.tcpRttQuicThreshold"));
        parseTtfbQuicThreshold(this.config.optString("NetMonitor.ttfbQuicThreshold"));
    }

    /**
     * Reads the low value from the second part: "750|180" gives 180, while "750" alone or "750|"
     * gives 180 only as the fallback.
     */
    public double getHttpPingTpLow() {
        String value = config.optString("NetMonitor.HttpPingTP", null);
        if (value != null) {
            String splitStr = "\\|";
            String[] arr = value.split(splitStr);
            if (arr != null && arr.length >= 2) {
                try {
                    // An empty second part or a non-number falls back to the default instead of
                    // throwing.
                    return !TextUtils.isEmpty(arr[1]) ? Double.parseDouble(arr[1]) : DEFAULT_HTTP_PING_LOW;
                } catch (Exception e) {
                    return DEFAULT_HTTP_PING_LOW;
                }
            }

        }
        return DEFAULT_HTTP_PING_LOW;
    }


    /**
     * Reads the first part as the high value; "|180" splits into an empty first part, so the
     * default 750 is returned.
     */
    public double getHttpPingTpHigh() {
        String value = config.optString("NetMonitor.HttpPingTP", null);
        if (value != null) {
            String splitStr = "\\|";
            String[] arr = value.split(splitStr);
            if (arr != null && arr.length >= 2) {
                try {
                    return !TextUtils.isEmpty(arr[0]) ? Double.parseDouble(arr[0]) : DEFAULT_HTTP_PING_HIGH;
                } catch (Exception e) {
                    return DEFAULT_HTTP_PING_HIGH;
                }
            }
        }
        return DEFAULT_HTTP_PING_HIGH;
    }

    /**
     * Same high|low parsing as the HTTP ping pair, using the NetMonitor.PingTP key.
     */
    public double getPingTpLow() {
        String value = config.optString("NetMonitor.PingTP", null);
        if (value != null) {
            String splitStr = "\\|";
            String[] arr = value.split(splitStr);
            if (arr != null && arr.length >= 2) {
                try {
                    return !TextUtils.isEmpty(arr[1]) ? Double.parseDouble(arr[1]) : DEFAULT_PING_LOW;
                } catch (Exception e) {
                    return DEFAULT_PING_LOW;
                }
            }

        }
        return DEFAULT_PING_LOW;
    }

    public double getPingTpHigh() {
        String value = config.optString("NetMonitor.PingTP", null);
        if (value != null) {
            String splitStr = "\\|";
            String[] arr = value.split(splitStr);
            if (arr != null && arr.length >= 2) {
                try {
                    return !TextUtils.isEmpty(arr[0]) ? Double.parseDouble(arr[0]) : DEFAULT_PING_HIGH;
                } catch (Exception e) {
                    return DEFAULT_PING_HIGH;
                }
            }
        }
        return DEFAULT_PING_HIGH;
    }

    /**
     * An absent or empty array falls back to ports 80 and 443.
     */
    public List<Integer> getDefaultPingPorts() {
        List<Integer> defaultPorts = parseIntList(config.optJSONArray("NetMonitor.DefaultPingPorts"));
        return defaultPorts.size() > 0 ? defaultPorts : DEFAULT_PING_PORTS;
    }


    /**
     * Same high|low rule with integer parsing: "900|200" gives 200 here and 900 from
     * getTtfbThresholdHigh.
     */
    public int getTtfbThresholdLow() {
        String value = config.optString("NetMonitor.TTFBThresholdTime", null);
        if (value != null) {
            String splitStr = "\\|";
            String[] arr = value.split(splitStr);
            if (arr != null && arr.length >= 2) {
                try {
                    return !TextUtils.isEmpty(arr[1]) ? Integer.parseInt(arr[1]) : DEFAULT_LOW_THRESHOLD_MS;
                } catch (Exception e) {
                    return DEFAULT_LOW_THRESHOLD_MS;
                }
            }
        }
        return DEFAULT_LOW_THRESHOLD_MS;
    }

    public int getTtfbThresholdHigh() {
        String value = config.optString("NetMonitor.TTFBThresholdTime", null);
        if (value != null) {
            String splitStr = "\\|";
            String[] arr = value.split(splitStr);
            if (arr != null && arr.length >= 2) {
                try {
                    return !TextUtils.isEmpty(arr[0]) ? Integer.parseInt(arr[0]) : DEFAULT_HIGH_THRESHOLD_MS;
                } catch (Exception e) {
                    return DEFAULT_HIGH_THRESHOLD_MS;
                }
            }
        }
        return DEFAULT_HIGH_THRESHOLD_MS;
    }

    /**
     * Integer high|low pair from NetMonitor.ThresholdTime; the second part is the low value.
     */
    public int getThresholdLow() {
        String value = config.optString("NetMonitor.ThresholdTime", null);
        if (value != null) {
            String splitStr = "\\|";
            String[] arr = value.split(splitStr);
            if (arr != null && arr.length >= 2) {
                try {
                    return !TextUtils.isEmpty(arr[1]) ? Integer.parseInt(arr[1]) : DEFAULT_LOW_THRESHOLD_MS;
                } catch (Exception e) {
                    return DEFAULT_LOW_THRESHOLD_MS;
                }
            }
        }
        return DEFAULT_LOW_THRESHOLD_MS;
    }

    public int getThresholdHigh() {
        String value = config.optString("NetMonitor.ThresholdTime", null);
        if (value != null) {
            String splitStr = "\\|";
            String[] arr = value.split(splitStr);
            if (arr != null && arr.length >= 2) {
                try {
                    return !TextUtils.isEmpty(arr[0]) ? Integer.parseInt(arr[0]) : DEFAULT_HIGH_THRESHOLD_MS;
                } catch (Exception e) {
                    return DEFAULT_HIGH_THRESHOLD_MS;
                }
            }
        }
        return DEFAULT_HIGH_THRESHOLD_MS;
    }

    public int getThroughputRate() {
        return config.optInt("NetMonitor.ThroughPutRate", DEFAULT_THROUGHPUT_RATE);
    }

    /**
     * The default is 5 × 1024.0 = 5120.0.
     */
    public double getThroughputWeakLine(){
        return config.optDouble("NetMonitor.ThroughPutWeakLine", DEFAULT_THROUGHPUT_WEAK_LINE);
    }

    public int getTtfbQuicHigh() {
        return ttfbQuicHigh;
    }

    public int getTtfbQuicLow(){
        return ttfbQuicLow;
    }

    /**
     * Throws JSONException on malformed text and then keeps the old JSON; cached fields such as
     * enabled and the host sets are not refreshed.
     */
    public void setConfig(String config) throws JSONException {
        this.config = new JSONObject(config);
    }

    public Set<String> getApiHostBlackList(){
        return apiHostBlackList;
    }

    public Set<String> getConfHostList(){
        return confHostList;
    }

    public Set<String> getFileHostList(){
        return fileHostList;
    }

    /**
     * The configured value is divided by 1000 as well, so a setting of 500 returns 0.5.
     */
    public double getHttpRttWeakLine() {
        return config.optDouble("NetMonitor.HttpRttWeakLine", DEFAULT_HTTP_RTT_WEAK_MS) / 1000.0;
    }

    public Set<String> getImgHostList(){
        return imgHostList;
    }

    public int getMinThroughputWinRevSize() {
        return minThroughputWinRevSize;
    }

    public int getMinThroughputWinReqSize() {
        return minThroughputWinReqSize;
    }

    public int getTcpRttQuicLow(){
        return tcpRttQuicLow;
    }



    public boolean isEnabled() {
        return enabled;
    }

    public int getReportSimpleRate() {
        return reportSimpleRate;
    }

    public String getDefaultPingHost() {
        return defaultPingHost;
    }

    public String getDefaultHttpPingHost(){
        return defaultHttpPingHost;
    }

    /**
     * Read from the JSON on each call, so a new config takes effect on the next read without
     * applyConfig.
     */
    public double getPingInterval(){
        return config.optDouble("NetMonitor.PingInterval", DEFAULT_PING_INTERVAL_MS);
    }

    public double getPingIntervalForWeak(){
        return config.optDouble("NetMonitor.PingIntervalForWeak", DEFAULT_PING_INTERVAL_WEAK_MS);
    }

    /**
     * Milliseconds a ping may take; defaults to 3 000.
     */
    public int getPingTimeout() {
        return config.optInt("NetMonitor.PingTimeout", DEFAULT_PING_TIMEOUT_MS);
    }

    /**
     * Connects per ping round; defaults to 3.
     */
    public int getPingCount() {
        return config.optInt("NetMonitor.PingCount", DEFAULT_PING_COUNT);
    }

    /**
     * The URL the short-link (HTTP) ping fetches; defaults to the default HTTP ping host's root.
     */
    public String getShortLinkPingUrl() {
        // The fallback uses the cached defaultHttpPingHost, so it reflects the host set by the
        // last applyConfig.
        return config.optString("NetMonitor.ShortLinkPingUrl", "https://" + defaultHttpPingHost + "/");
    }

    public boolean isPingReport(){
        return config.optBoolean("NetMonitor.PingReport", false);
    }


    public int getTcpRttQuicHigh() {
        return tcpRttQuicHigh;
    }

    /**
     * A setting of 350 returns 0.35, the same scale DataSource compares TCP RTT averages against.
     */
    public double getTcpRttWeakLine() {
        return config.optDouble("NetMonitor.TcpRttWeakLine", DEFAULT_TCP_RTT_WEAK_MS) / 1000.0;
    }
}
