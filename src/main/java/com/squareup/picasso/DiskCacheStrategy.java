package com.squareup.picasso;

/**
 * What a request keeps in the disk cache: nothing, the downloaded source data, the transformed
 * result, or both.
 */
public enum DiskCacheStrategy {
    ALL(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL),
    NONE(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE),
    SOURCE(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE),
    RESULT(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);

    private final com.bumptech.glide.load.engine.DiskCacheStrategy glideStrategy;

    DiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy glideStrategy) {
        this.glideStrategy = glideStrategy;
    }

    com.bumptech.glide.load.engine.DiskCacheStrategy toGlide() {
        return glideStrategy;
    }
}
