/*
 * Cache options for the image loader, filled in by the nested Builder; only skipMemoryCache can
 * change after build. Builder defaults are memory and disk caching on, each sized at 250 MiB
 * (262,144,000 bytes) from Constants, with memory-cache skipping off.
 */
package com.meituan.epassport.manage.utils.imageloader;

public class Config {
    private boolean cacheInMemory;
    private int memoryCacheSize;
    private boolean cacheOnDisk;
    private int diskCacheSize;
    /**
     * A Config made with new Config() instead of Builder keeps zero sizes and both caching flags
     * false.
     */
    private boolean skipMemoryCache = false;

    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    public int getDiskCacheSize() {
        return diskCacheSize;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    /**
     * The only setter on a built Config; changing it on a shared instance such as
     * ImageLoader.globalConfig affects every holder of that object.
     */
    public void setSkipMemoryCache(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
    }

    /**
     * Each build call returns a new Config copied from the current fields, so one builder can
     * produce several configs and later setter calls leave earlier ones unchanged.
     */
    public static class Builder {
        private boolean cacheInMemory = true;
        private int memoryCacheSize = Constants.DEFAULT_MEMORY_CACHE_SIZE;
        private boolean cacheOnDisk = true;
        private int diskCacheSize = Constants.DEFAULT_DISK_CACHE_SIZE;
        private boolean skipMemoryCache = false;

        Config config;

        public Config build() {
            Config config = new Config();
            config.cacheInMemory = this.cacheInMemory;
            config.memoryCacheSize = this.memoryCacheSize;
            config.cacheOnDisk = this.cacheOnDisk;
            config.diskCacheSize = this.diskCacheSize;
            config.skipMemoryCache = this.skipMemoryCache;
            return config;
        }

        public Builder setCacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder setMemoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public Builder setCacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder setDiskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        public Builder setSkipMemoryCacheFlag(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }
    }

}
