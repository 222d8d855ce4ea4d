/*
 * Connection settings assembled through the nested Builder. The no-argument Builder starts from
 * fixed defaults, each setter changes one field and returns the builder for chaining, and build
 * copies every builder field into a new ConnectionConfig. toBuilder goes the other way and seeds a
 * Builder with every field of this config except tag, so a config can be copied and adjusted.
 * After construction only setTag changes a config. No value is checked anywhere, so zero, negative
 * and null values pass straight through.
 */
package com.dianping.nvtunnelkit.conn;

public class ConnectionConfig {
    /**
     * Not taken from any builder: it starts as the constructor's literal and changes only through
     * setTag, which skips null, so getTag never returns null.
     */
    private String tag;

    public String getTag() {
        return tag;
    }
    /**
     * Private, so configs come only from Builder.build. Each builder field is read once, so later
     * builder changes do not reach this config, except writes into the shared retryBackoffs array.
     */
    private ConnectionConfig(Builder builder) {
        this.tag = "";
        this.keepAlive = false;
        this.compress = false;
        this.reuse = true;
        this.retry = false;
        this.nonBlocking = false;
        this.autoFlush = false;
        this.tcpNoDelay = false;
        this.cacheEnabled = false;
        this.readMode = builder.readMode;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.idleTimeout = builder.idleTimeout;
        this.pingInterval = builder.pingInterval;
        this.encrypted = builder.encrypted;
        this.sendTimeout = builder.sendTimeout;
        this.receiveTimeout = builder.receiveTimeout;
        this.deadline = builder.deadline;
        this.priority = builder.priority;
        this.poolSize = builder.poolSize;
        this.maxPacketSize = builder.maxPacketSize;
        this.ackTimeout = builder.ackTimeout;
        this.closeTimeout = builder.closeTimeout;
        this.retryBackoffs = builder.retryBackoffs;
        this.endpoint = builder.endpoint;
        this.logEnabled = builder.logEnabled;
        this.maxFrameSize = builder.maxFrameSize;
        // These builder copies replace the literal booleans assigned at the top of the
        // constructor, so the config carries the builder's keepAlive, compress, reuse, retry,
        // autoFlush, tcpNoDelay, nonBlocking and cacheEnabled.
        this.keepAlive = builder.keepAlive;
        this.compress = builder.compress;
        this.reuse = builder.reuse;
        this.retry = builder.retry;
        this.bufferSize = builder.bufferSize;
        this.maxRetries = builder.maxRetries;
        this.autoFlush = builder.autoFlush;
        this.tcpNoDelay = builder.tcpNoDelay;
        this.nonBlocking = builder.nonBlocking;
        this.cacheEnabled = builder.cacheEnabled;
    }

    private volatile boolean keepAlive;

    private boolean compress;

    private boolean reuse;
    private boolean retry;

    private boolean nonBlocking;

    private boolean autoFlush;

    public boolean isAutoFlush() {
        return autoFlush;
    }

    private boolean tcpNoDelay;

    private boolean cacheEnabled;


    /**
     * Getters return the stored values as they are; the config never derives or clamps anything.
     */
    public ReadMode getReadMode() {
        return this.readMode;
    }

    public long getConnectTimeout() {
        return this.connectTimeout;
    }

    public long getReadTimeout() {
        return this.readTimeout;
    }

    public long getIdleTimeout() {
        return this.idleTimeout;
    }


    private long pingInterval;

    public long getPingInterval() {
        return this.pingInterval;
    }

    public boolean isEncrypted() {
        return this.encrypted;
    }

    public long getDeadline() {
        return this.deadline;
    }

    public long getSendTimeout() {
        return this.sendTimeout;
    }

    public long getReceiveTimeout() {
        return this.receiveTimeout;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public long getAckTimeout() {
        return this.ackTimeout;
    }

    public long getCloseTimeout() {
        return this.closeTimeout;
    }

    /**
     * Returns the stored array itself, the one the builder held, so writing into it changes this
     * config and any other config or builder holding the same array.
     */
    public int[] getRetryBackoffs() {
        return this.retryBackoffs;
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isCompress() {
        return this.compress;
    }

    /**
     * Null is ignored and the old tag is kept; any other string, empty included, replaces it.
     */
    public void setTag(String tag) {
        if (tag == null) return;
        this.tag = tag;
    }

    public boolean isReuse() {
        return this.reuse;
    }

    public boolean isNonBlocking() {
        return this.nonBlocking;
    }

    public boolean isTcpNoDelay() {
        return this.tcpNoDelay;
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    /**
     * Builder(this) copies every field except tag. For example, a config with a custom tag and
     * poolSize 6 passed through toBuilder().setPoolSize(8).build() gives poolSize 8 and the
     * constructor's initial tag again.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    private ReadMode readMode;
    private long connectTimeout;
    private long readTimeout;
    private long idleTimeout;
    private boolean encrypted;
    private long sendTimeout;
    private long receiveTimeout;
    private long deadline;
    private int priority;
    private int bufferSize;

    private long ackTimeout;

    public int getMaxRetries() {
        return this.maxRetries;
    }

    public boolean isRetry() {
        return this.retry;
    }

    private long closeTimeout;
    private int[] retryBackoffs;
    private String endpoint;
    private boolean logEnabled;
    private int maxRetries;

    public int getMaxFrameSize() {
        return this.maxFrameSize;
    }

    private int maxFrameSize;

    private int poolSize;

    public int getPoolSize() {
        return this.poolSize;
    }

    /**
     * The int default 7400 is widened to long when stored here.
     */
    private long maxPacketSize;

    public long getMaxPacketSize() {
        return this.maxPacketSize;
    }



    /**
     * Two read modes; NORMAL is the no-argument Builder's default.
     */
    public enum ReadMode {
        NORMAL, BLOCKING
    }

    /**
     * Mutable and unchecked; a field that a constructor leaves unset keeps its Java default. A
     * builder can be built more than once, and each build gives a separate config.
     */
    public static class Builder {
        private ReadMode readMode;
        private long connectTimeout;
        private long readTimeout;
        private long idleTimeout;
        private long pingInterval;
        private boolean encrypted;
        private long sendTimeout;
        private long receiveTimeout;
        private int priority;
        private int poolSize;
        private long maxPacketSize;
        private long ackTimeout;
        private long closeTimeout;
        private int[] retryBackoffs;

        /**
         * Assigns the same defaults as the no-argument constructor, then overwrites them with the
         * config's 28 fields, so only the config's values remain; tag is the one field not copied.
         */
        public Builder(ConnectionConfig config) {
            this.readMode = ReadMode.NORMAL;
            this.connectTimeout = 30000L;
            this.readTimeout = 60000L;
            this.idleTimeout = 9223372036854775807L;
            this.pingInterval = 10000L;
            this.sendTimeout = 30000L;
            this.receiveTimeout = 25000L;
            this.deadline = -1L;
            this.priority = 0;
            this.poolSize = 6;
            this.maxPacketSize = 7400;
            this.ackTimeout = 3500L;
            this.closeTimeout = 2000L;
            this.retryBackoffs = new int[]{1, 1, 2, 5};
            this.maxFrameSize = 102400;
            this.keepAlive = false;
            this.compress = false;
            this.reuse = true;
            this.retry = false;
            this.bufferSize = 512;
            this.maxRetries = 3;
            this.autoFlush = false;
            this.tcpNoDelay = false;
            this.nonBlocking = false;
            this.cacheEnabled = false;
            // A null config fails here with NullPointerException, after the defaults have been
            // set.
            this.readMode = config.readMode;
            this.connectTimeout = config.connectTimeout;
            this.readTimeout = config.readTimeout;
            this.idleTimeout = config.idleTimeout;
            this.pingInterval = config.pingInterval;
            this.encrypted = config.encrypted;
            this.sendTimeout = config.sendTimeout;
            this.receiveTimeout = config.receiveTimeout;
            this.deadline = config.deadline;
            this.priority = config.priority;
            this.poolSize = config.poolSize;
            this.maxPacketSize = config.maxPacketSize;
            this.ackTimeout = config.ackTimeout;
            this.closeTimeout = config.closeTimeout;
            this.retryBackoffs = config.retryBackoffs;
            this.endpoint = config.endpoint;
            this.logEnabled = config.logEnabled;
            this.maxFrameSize = config.maxFrameSize;
            this.keepAlive = config.keepAlive;
            this.compress = config.compress;
            this.reuse = config.reuse;
            this.retry = config.retry;
            this.bufferSize = config.bufferSize;
            this.maxRetries = config.maxRetries;
            this.autoFlush = config.autoFlush;
            this.tcpNoDelay = config.tcpNoDelay;
            this.nonBlocking = config.nonBlocking;
            this.cacheEnabled = config.cacheEnabled;
        }

        private boolean reuse;
        private boolean retry;

        /**
         * Sets every field except encrypted, endpoint and logEnabled, which keep false, null and
         * false. So new Builder().build() gives, for example, connectTimeout 30000, readTimeout
         * 60000, poolSize 6, maxRetries 3, deadline -1 and a null endpoint.
         */
        public Builder() {
            this.readMode = ConnectionConfig.ReadMode.NORMAL;
            this.connectTimeout = 30000L;
            this.readTimeout = 60000L;
            // Long.MAX_VALUE, the largest long.
            this.idleTimeout = 9223372036854775807L;
            this.pingInterval = 10000L;
            this.sendTimeout = 30000L;
            this.receiveTimeout = 25000L;
            this.deadline = -1L;
            this.priority = 0;
            this.poolSize = 6;
            this.maxPacketSize = 7400;
            this.ackTimeout = 3500L;
            this.closeTimeout = 2000L;
            // A fresh array for each builder; build passes on this reference, not a copy.
            this.retryBackoffs = new int[]{1, 1, 2, 5};
            this.maxFrameSize = 102400;
            this.keepAlive = false;
            this.compress = false;
            this.reuse = true;
            this.retry = false;
            this.bufferSize = 512;
            this.maxRetries = 3;
            this.autoFlush = false;
            this.tcpNoDelay = false;
            this.nonBlocking = false;
            this.cacheEnabled = false;
        }

        private long deadline;
        /**
         * The no-argument constructor never assigns these, so they stay null and false there.
         */
        private String endpoint;
        private boolean logEnabled;

        private int bufferSize;
        private int maxRetries;

        private boolean autoFlush;
        private boolean tcpNoDelay;
        private boolean nonBlocking;
        private boolean cacheEnabled;

        /**
         * Any int is stored, zero and negatives included; like every setter here, it returns this
         * for chaining.
         */
        public Builder setPoolSize(int poolSize) {
            this.poolSize = poolSize;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current fields; two builds from one
         * builder share only the retryBackoffs array.
         */
        public ConnectionConfig build() {
            return new ConnectionConfig(this);
        }

        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        /**
         * Null is stored as given; unlike setTag, there is no null check.
         */
        public Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        /**
         * Keeps the caller's array reference, so the caller and each config built afterward see
         * later writes to its elements.
         */
        public Builder setRetryBackoffs(int[] retryBackoffs) {
            this.retryBackoffs = retryBackoffs;
            return this;
        }

        public Builder setPingInterval(long pingInterval) {
            this.pingInterval = pingInterval;
            return this;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder setNonBlocking(boolean nonBlocking) {
            this.nonBlocking = nonBlocking;
            return this;
        }

        public Builder setCompress(boolean compress) {
            this.compress = compress;
            return this;
        }

        private int maxFrameSize;

        public Builder setReuse(boolean reuse) {
            this.reuse = reuse;
            return this;
        }

        private boolean keepAlive;

        public Builder setRetry(boolean retry) {
            this.retry = retry;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setMaxFrameSize(int maxFrameSize) {
            this.maxFrameSize = maxFrameSize;
            return this;
        }

        private boolean compress;

        public Builder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * The default is Long.MAX_VALUE; any smaller value, zero or negative, is stored as is.
         */
        public Builder setIdleTimeout(long idleTimeout) {
            this.idleTimeout = idleTimeout;
            return this;
        }

        public Builder setReadTimeout(long readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * Replaces the -1 default; no range is enforced.
         */
        public Builder setDeadline(long deadline) {
            this.deadline = deadline;
            return this;
        }

        /**
         * The config copies this into its volatile keepAlive field at build time.
         */
        public Builder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        /**
         * Null is accepted, which leaves the built config with a null read mode.
         */
        public Builder setReadMode(ReadMode readMode) {
            this.readMode = readMode;
            return this;
        }

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setTcpNoDelay(boolean tcpNoDelay) {
            this.tcpNoDelay = tcpNoDelay;
            return this;
        }

        public Builder setAutoFlush(boolean autoFlush) {
            this.autoFlush = autoFlush;
            return this;
        }

        public Builder setSendTimeout(long sendTimeout) {
            this.sendTimeout = sendTimeout;
            return this;
        }

        public Builder setReceiveTimeout(long receiveTimeout) {
            this.receiveTimeout = receiveTimeout;
            return this;
        }

        /**
         * Takes a long, unlike setMaxFrameSize and setBufferSize, which take int.
         */
        public Builder setMaxPacketSize(long maxPacketSize) {
            this.maxPacketSize = maxPacketSize;
            return this;
        }

        public Builder setAckTimeout(long timeoutMs) {
            this.ackTimeout = timeoutMs;
            return this;
        }

        public Builder setCloseTimeout(long closeTimeout) {
            this.closeTimeout = closeTimeout;
            return this;
        }
    }
}
