/*
 * Holds seven integer connection settings for talking to a device: several timeouts, intervals and
 * a detector port. Instances come from a Builder obtained with newBuilder(), or from
 * newBuilder(source), which pre-fills every builder field from an existing instance so a caller
 * can change a few values and build again. The copy constructor copies all seven fields directly.
 * Built instances can still be changed through setters, so a change to a shared instance is seen
 * by everyone holding it.
 */
package com.sankuai.erp.core.bean;

/**
 * 连接参数
 */
public class ConnectionParameter {

    /**
     * 连接超时时间
     */
    private int connectTimeout;
    /**
     * 监听读取超时时间
     */
    private int monitorReadTimeout;
    /**
     * 监听间隔
     */
    private int monitorInterval;
    /**
     * 文字打印读取反馈超时时间
     */
    private int queryFeedBackTimeout;
    /**
     * 图片打印读取反馈超时时间
     */
    private int queryBitmapFeedBackTimeout;
    /**
     * 任务传递时间间隔
     */
    private int transmitJobInterval;
    /**
     * 探测端口
     */
    private int detectorPort;

    public static Builder newBuilder(){
        return new Builder();
    }

    /**
     * Private so that instances come only from Builder.build() or the copy constructor. The values
     * are copied out of the builder, so later builder calls do not change an instance that is
     * already built.
     */
    private ConnectionParameter(Builder builder) {
        connectTimeout = builder.connectTimeout;
        monitorReadTimeout = builder.monitorReadTimeout;
        monitorInterval = builder.monitorInterval;
        queryFeedBackTimeout = builder.queryFeedBackTimeout;
        queryBitmapFeedBackTimeout = builder.queryBitmapFeedBackTimeout;
        transmitJobInterval = builder.transmitJobInterval;
        detectorPort = builder.detectorPort;
    }

    /**
     * A field-by-field copy of primitives, so the new instance shares no state with parameter; a
     * null parameter throws NullPointerException.
     */
    public ConnectionParameter(ConnectionParameter parameter){
        this.connectTimeout = parameter.connectTimeout;
        this.monitorReadTimeout = parameter.monitorReadTimeout;
        this.monitorInterval = parameter.monitorInterval;
        this.queryBitmapFeedBackTimeout = parameter.queryBitmapFeedBackTimeout;
        this.queryFeedBackTimeout = parameter.queryFeedBackTimeout;
        this.transmitJobInterval = parameter.transmitJobInterval;
        this.detectorPort = parameter.detectorPort;
    }

    /**
     * Reads each of the seven values through its getter. Calling build() on the returned builder
     * without changes gives a new instance with the same values as source.
     */
    public static Builder newBuilder(ConnectionParameter source) {
        return new Builder()
                .connectTimeout(source.getConnectTimeout())
                .monitorReadTimeout(source.getMonitorReadTimeout())
                .monitorInterval(source.getMonitorInterval())
                .queryFeedBackTimeout(source.getQueryFeedBackTimeout())
                .queryBitmapFeedBackTimeout(source.getQueryBitmapFeedBackTimeout())
                .transmitJobInterval(source.getTransmitJobInterval())
                .detectorPort(source.getDetectorPort());
    }


    /**
     * Each chained method stores its value and returns this. A field that is never set keeps
     * Java's default of 0, and no value is range-checked.
     */
    public static final class Builder {
        private int connectTimeout;
        private int monitorReadTimeout;
        private int monitorInterval;
        private int queryFeedBackTimeout;
        private int queryBitmapFeedBackTimeout;
        private int transmitJobInterval;
        private int detectorPort;

        /**
         * Private, so a builder can be obtained only through the static newBuilder methods.
         */
        private Builder() {
        }

        /**
         * Each call creates a new ConnectionParameter, so one builder can produce several
         * independent instances, each with the values held at that moment.
         */
        public ConnectionParameter build() {
            return new ConnectionParameter(this);
        }

        public Builder connectTimeout(int val) {
            connectTimeout = val;
            return this;
        }

        public Builder detectorPort(int val) {
            detectorPort = val;
            return this;
        }

        public Builder monitorInterval(int val) {
            monitorInterval = val;
            return this;
        }

        public Builder monitorReadTimeout(int val) {
            monitorReadTimeout = val;
            return this;
        }

        public Builder queryBitmapFeedBackTimeout(int val) {
            queryBitmapFeedBackTimeout = val;
            return this;
        }

        public Builder queryFeedBackTimeout(int val) {
            queryFeedBackTimeout = val;
            return this;
        }

        public Builder transmitJobInterval(int val) {
            transmitJobInterval = val;
            return this;
        }
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getDetectorPort() {
        return detectorPort;
    }

    public int getMonitorInterval() {
        return monitorInterval;
    }

    public int getMonitorReadTimeout() {
        return monitorReadTimeout;
    }

    public int getQueryBitmapFeedBackTimeout() {
        return queryBitmapFeedBackTimeout;
    }

    public int getQueryFeedBackTimeout() {
        return queryFeedBackTimeout;
    }

    public int getTransmitJobInterval() {
        return transmitJobInterval;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setDetectorPort(int detectorPort) {
        this.detectorPort = detectorPort;
    }

    public void setMonitorInterval(int monitorInterval) {
        this.monitorInterval = monitorInterval;
    }

    public void setMonitorReadTimeout(int monitorReadTimeout) {
        this.monitorReadTimeout = monitorReadTimeout;
    }

    public void setQueryFeedBackTimeout(int queryFeedBackTimeout) {
        this.queryFeedBackTimeout = queryFeedBackTimeout;
    }

    public void setTransmitJobInterval(int transmitJobInterval) {
        this.transmitJobInterval = transmitJobInterval;
    }

    @Override
    public String toString() {
        return "ConnectionParameter{" +
                "connectTimeout=" + connectTimeout +
                ", monitorReadTimeout=" + monitorReadTimeout +
                ", monitorInterval=" + monitorInterval +
                ", queryFeedBackTimeout=" + queryFeedBackTimeout +
                ", queryBitmapFeedBackTimeout=" + queryBitmapFeedBackTimeout +
                ", transmitJobInterval=" + transmitJobInterval +
                ", detectorPort=" + detectorPort +
                '}';
    }
}
