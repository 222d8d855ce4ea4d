/*
 * A url image request that can only be made through Builder, since the constructor is private.
 * Each setter writes to the one request the Builder holds and returns the Builder. build returns
 * that same object, so setter calls made after build still change it.
 */
package com.dianping.imagemanager.utils.downloadphoto;

/**
 * An image from a url, kept in the disk cache. A cache-only request never goes to the network.
 */
public class NetworkImageRequest extends BaseImageRequest {
    private int cacheType;
    private boolean cacheOnly;

    private NetworkImageRequest(String url) {
        super(url);
    }

    public boolean isCacheOnly() {
        return cacheOnly;
    }

    public static class Builder {
        private final NetworkImageRequest request;

        public Builder(String url) {
            request = new NetworkImageRequest(url);
        }

        public Builder setCacheType(int cacheType) {
            request.cacheType = cacheType;
            return this;
        }

        /**
         * Writes the inherited requestedType, which is part of getKey, so it changes which
         * requests share one load.
         */
        public Builder setRequestType(int requestType) {
            request.requestedType = requestType;
            return this;
        }

        public Builder setCacheOnly(boolean cacheOnly) {
            request.cacheOnly = cacheOnly;
            return this;
        }

        public NetworkImageRequest build() {
            return request;
        }
    }
}
