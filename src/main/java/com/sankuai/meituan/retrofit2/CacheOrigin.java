package com.sankuai.meituan.retrofit2;

/**
 * Where a response may come from: the network only, the local cache only, or the cache first.
 */
public final class CacheOrigin {

    public enum Mode {
        NET, LOCAL, LOCAL_FIRST
    }

    private final Mode mode;
    private final long maxAge;

    CacheOrigin(Mode mode, long maxAge) {
        this.mode = mode;
        this.maxAge = maxAge;
    }

    public Mode mode() {
        return mode;
    }

    /**
     * How long, in milliseconds, a cached response stays usable.
     */
    public long maxAge() {
        return maxAge;
    }

    public static final class Builder {
        private Mode mode = Mode.NET;
        private long maxAge;

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder maxAge(long maxAge) {
            this.maxAge = maxAge;
            return this;
        }

        public CacheOrigin build() {
            return new CacheOrigin(mode, maxAge);
        }
    }
}
