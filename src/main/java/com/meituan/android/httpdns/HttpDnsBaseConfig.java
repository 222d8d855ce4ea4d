/*
 * Holds the HttpDns settings in one lazily created, process-wide instance. Settings live in a
 * ConfigBean whose fields map to JSON keys through Gson's @SerializedName. A bean can be replaced
 * whole with setConfigBean, and setConfig or the setters can patch single fields of the current
 * bean. Only the list setters and the isInBlackList and isInWhiteList checks lock on the instance;
 * the other accessors read and write unguarded.
 */
package com.meituan.android.httpdns;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * HttpDns的配置信息
 */
@Deprecated
public class HttpDnsBaseConfig {

    /**
     * Built through its implicit no-argument constructor, the initializers below are the defaults,
     * and any key present in the JSON overrides them.
     */
    @Deprecated
    public static class ConfigBean {
        /**
         * IPv6优先，默认IPv4优先
         */
        @SerializedName("ipv6Priority")
        public boolean ipv6Priority = false;
        /**
         * The switch stored in the bean, read by isEnable; it is separate from the outer enabled
         * flag.
         */
        @SerializedName("enable")
        public boolean enable = true;
        @SerializedName("useHttps")
        public boolean useHttps = false;
        @SerializedName("use_new_ipv4_host")
        public boolean useNewIpv4Host = false;
        /**
         * Arrays.asList gives a fixed-size list, so add or remove on this default throws
         * UnsupportedOperationException; replace the list instead. The "s3plus.cdn" + ".example"
         * pieces join into one host.
         */
        @SerializedName("whiteList")
        public List<String> whiteList = Arrays.asList("p0.cdn.example", "p1.cdn.example", "img.cdn.example", "s3plus.cdn" +
                ".example",
                "layout.cdn.example", "apimobile.service.example", "ddplus.cdn.example", "w.cdn.example", "mrn.cdn.example",
                "mrn-backup.cdn.example");
        /**
         * Stays null unless configured, so isInBlackList passes null to Utils.isHostInList.
         */
        @SerializedName("blackList")
        public List<String> blackList = null;

        /**
         * 局域网IP优化开关
         */
        @SerializedName("optimizeEnable")
        public boolean optimizeEnable;
        /**
         * 局域网IP优化探测超时时间
         */
        @SerializedName("optimizeTimeout")
        public float optimizeTimeout = 0.5f;
        /**
         * 局域网IP优化失败时长
         */
        @SerializedName("optimizeFailKeepLocalTime")
        public float optimizeFailKeepLocalTime = 10 * 60;
        /**
         * 局域网IPv6优化权重
         */
        @SerializedName("optimizeIPv6Weight")
        public float optimizeIPv6Weight;
        /**
         * 局域网IP优化列表
         */
        @SerializedName("optimizeHost")
        public List<String> optimizeHost;

        /**
         * HttpDns请求超时时间
         */
        @SerializedName("httpTimeout")
        public int httpTimeout;

        /**
         * 预取HttpDns缓存的超时时间
         */
        @SerializedName("prefetchTimeout")
        public int prefetchTimeout;

        /**
         * 重试开关
         */
        @SerializedName("retry")
        public boolean retry = true;


        /**
         * 是否上报越狱信息
         */
        @SerializedName("shouldReportJailInfo")
        public boolean shouldReportJailInfo;

        @SerializedName("useCronet")
        public boolean useCronet;



    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile HttpDnsBaseConfig instance;
    private ConfigBean configBean;
    private long lastUpdateTime;
    /**
     * Stays -1 until setDnsType is called.
     */
    private int dnsType;
    /**
     * Starts false and is changed only by setEnabled; it has no link to configBean.enable.
     */
    private boolean enabled;
    /**
     * Null until setHttpUrlConnectionProvider gets a non-null value.
     */
    private IHttpURLConnectionProvider httpUrlConnectionProvider;

    private String region;


    /**
     * A fresh bean supplies the defaults until a bean is applied or setters run.
     */
    private HttpDnsBaseConfig() {
        configBean = new ConfigBean();
        dnsType = -1;
        region = "";
    }

    /**
     * The first null check skips the lock once the instance exists, and the second stops two
     * racing threads from each creating one.
     */
    public static HttpDnsBaseConfig getInstance() {
        if (instance == null) {
            synchronized (HttpDnsBaseConfig.class) {
                if (instance == null) {
                    instance = new HttpDnsBaseConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the same instance lock as isInWhiteList, so a check never runs while this assignment
     * is in progress.
     */
    public synchronized void setWhiteList(List<String> configList) {
        configBean.whiteList = configList;
    }

    /**
     * A null bean keeps the current one, but lastUpdateTime is still set to now. The bean is kept
     * by reference, so later setters also change the caller's object.
     */
    public void setConfigBean(ConfigBean configBean) {
        if (null != configBean) {
            this.configBean = configBean;
        }
        this.lastUpdateTime = System.currentTimeMillis();
    }


    /**
     * Writes the seven given values into the current bean in place; optimize*, retry,
     * useNewIpv4Host, shouldReportJailInfo and useCronet keep their values.
     */
    @Deprecated
    public void setConfig(boolean enable, boolean ipv6Priority, boolean useHttps,
                          List<String> whiteList, List<String> blackList,
                          int httpTimeout, int prefetchTimeout) {
        configBean.enable = enable;
        configBean.ipv6Priority = ipv6Priority;
        configBean.useHttps = useHttps;
        configBean.httpTimeout = httpTimeout;
        configBean.prefetchTimeout = prefetchTimeout;
        configBean.whiteList = whiteList;
        configBean.blackList = blackList;
        lastUpdateTime = System.currentTimeMillis();
    }

    public synchronized void setBlackList(List<String> configList) {
        configBean.blackList = configList;
    }

    /**
     * Ignores null and the provider already held, so once a provider is set it cannot be cleared.
     */
    public void setHttpUrlConnectionProvider(IHttpURLConnectionProvider provider) {
        if (provider == null || provider == httpUrlConnectionProvider) {
            return;
        }
        httpUrlConnectionProvider = provider;
    }

    public boolean isUseNewIpv4Host() {
        return configBean.useNewIpv4Host;
    }

    public int getDnsType() {
        return dnsType;
    }

    /**
     * Matching is left to Utils.isHostInList, run under the instance lock against the current
     * blackList.
     */
    public synchronized boolean isInBlackList(String host) {
        return Utils.isHostInList(host, configBean.blackList);
    }

    public synchronized boolean isInWhiteList(String host) {
        return Utils.isHostInList(host, configBean.whiteList);
    }

    /**
     * Returns the outer flag set by setEnabled, not the bean's enable that isEnable returns.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEnable() {
        return configBean.enable;
    }

    public ConfigBean getConfigBean() {
        return configBean;
    }

    public int getHttpTimeout() {
        return configBean.httpTimeout;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getPrefetchTimeout() {
        return configBean.prefetchTimeout;
    }

    public String getRegion() {
        return region;
    }

    public IHttpURLConnectionProvider getHttpUrlConnectionProvider() {
        return httpUrlConnectionProvider;
    }

    public boolean isUseHttps() {
        return configBean.useHttps;
    }

    public boolean isIpv6Priority() {
        return configBean.ipv6Priority;
    }

    public void setDnsType(int dnsType) {
        this.dnsType = dnsType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnable(boolean enable) {
        this.configBean.enable = enable;
    }

    public void setHttpTimeout(int httpTimeout) {
        this.configBean.httpTimeout = httpTimeout;
    }

    public void setIpv6Priority(boolean ipv6Priority) {
        this.configBean.ipv6Priority = ipv6Priority;
    }

    public void setPrefetchTimeout(int prefetchTimeout) {
        this.configBean.prefetchTimeout = prefetchTimeout;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setUseHttps(boolean isUseHttps) {
        this.configBean.useHttps = isUseHttps;
    }
}
