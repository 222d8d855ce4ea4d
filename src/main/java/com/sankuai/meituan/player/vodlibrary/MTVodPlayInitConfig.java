/*
 * Carries the settings for starting playback of one source, such as URL or file path, flags, start
 * position, retry count, user agent, share key and progress strategy. A config is made only
 * through Builder.build, and toBuilder copies an existing config back into a Builder to derive a
 * changed one. The Builder starts with sourceFileType VIDEO and progressStrategy FROM_RESUME.
 * autoPlay is the one value whose setter is gated: it is taken only when MTVodPlayerEngineSelector
 * reports async player support.
 */
package com.sankuai.meituan.player.vodlibrary;

import com.sankuai.meituan.player.vodlibrary.manager.share.Key;

import java.util.Map;

public class MTVodPlayInitConfig {

    private final String url;
    private final String filePath;
    private final Map<String, Object> extras;
    private final boolean autoPlay;
    private final boolean mute;
    private final boolean preload;
    private final boolean loop;
    private final long startPosition;
    private final int retryCount;
    private final String title;
    private final MTVodPlayerConstants.SourceFileType sourceFileType;
    private final MTVodPlayer player;
    private final String userAgent;
    private final boolean useCache;
    private final boolean asyncCreate;
    /**
     * shareKey and progressStrategy are not final, but nothing here reassigns them, so they stay
     * as built, like the final fields.
     */
    private Key shareKey;

    private MTVodPlayerConstants.PMProgressStrategy progressStrategy;

    /**
     * Private, so Builder.build is the only way in; each builder field is copied once, and
     * references such as extras and player are shared, not copied.
     */
    private MTVodPlayInitConfig(Builder b){
        this.autoPlay = b.autoPlay;
        this.player = b.player;
        this.url=b.url;
        this.filePath=b.filePath;
        this.loop = b.loop;
        this.extras = b.extras;
        this.userAgent = b.userAgent;
        this.useCache = b.useCache;
        this.asyncCreate = b.asyncCreate;
        this.mute = b.mute;
        this.preload = b.preload;
        this.title = b.title;
        this.startPosition = b.startPosition;
        this.retryCount = b.retryCount;
        this.sourceFileType = b.sourceFileType;
        this.progressStrategy = b.progressStrategy;
        this.shareKey = b.shareKey;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isPreload() {
        return preload;
    }

    public boolean isLoop() {
        return loop;
    }

    public static class Builder{
        private String url;
        private String filePath;
        private Map<String, Object> extras;
        private boolean autoPlay;
        private boolean mute;
        private boolean preload;
        private boolean loop;
        /**
         * When unset, startPosition and retryCount stay 0 and every boolean flag stays false.
         */
        private long startPosition;
        private int retryCount;
        private String title;
        private MTVodPlayerConstants.SourceFileType sourceFileType = MTVodPlayerConstants.SourceFileType.VIDEO;
        private MTVodPlayer player;
        private String userAgent;
        private boolean useCache;
        private boolean asyncCreate;

        private Key shareKey;
        private MTVodPlayerConstants.PMProgressStrategy progressStrategy = MTVodPlayerConstants.PMProgressStrategy.FROM_RESUME;

        public Builder(){}

        /**
         * Copies every field, including shareKey. autoPlay is copied directly, bypassing the
         * check in setAutoPlay.
         */
        public Builder(MTVodPlayInitConfig customConfig){
            // Because the value is copied raw, a config built while async was enabled gives a copy
            // with autoPlay true even if async is now off; only a later setAutoPlay call checks
            // the selector again.
            autoPlay = customConfig.isAutoPlay();
            player = customConfig.player;
            useCache = customConfig.isUseCache();
            asyncCreate = customConfig.asyncCreate;
            url=customConfig.url;
            filePath=customConfig.filePath;
            loop = customConfig.loop;
            // The copy and the source config share one Map instance, so changing its entries
            // through either one is seen by both.
            extras = customConfig.extras;
            userAgent = customConfig.userAgent;
            mute = customConfig.mute;
            preload = customConfig.preload;
            title = customConfig.title;
            startPosition = customConfig.startPosition;
            retryCount = customConfig.retryCount;
            sourceFileType = customConfig.sourceFileType;
            progressStrategy = customConfig.progressStrategy;
            shareKey = customConfig.shareKey;
        }

        public Builder setExtras(Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * When async is disabled the argument is dropped and autoPlay keeps its earlier value.
         * Example: with async off, new Builder().setAutoPlay(true).build().isAutoPlay() returns
         * false, and a Builder made from a config with autoPlay true keeps true even after
         * setAutoPlay(false).
         */
        public Builder setAutoPlay(boolean autoPlay) {
            if(MTVodPlayerEngineSelector.getInstance().isPlayerAsyncEnabled()) {
                this.autoPlay = autoPlay;
            }
            return this;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public Builder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public Builder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }


        public Builder setStartPosition(long startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setSourceFileType(MTVodPlayerConstants.SourceFileType sourceFileType) {
            this.sourceFileType = sourceFileType;
            return this;
        }

        public Builder setPlayer(MTVodPlayer player) {
            this.player = player;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public Builder setAsyncCreate(boolean asyncCreate) {
            this.asyncCreate = asyncCreate;
            return this;
        }

        public Builder setShareKey(Key shareKey) {
            this.shareKey = shareKey;
            return this;
        }

        public Builder setProgressStrategy(MTVodPlayerConstants.PMProgressStrategy progressStrategy) {
            this.progressStrategy = progressStrategy;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current state, so the builder can be
         * changed and built again; the results share any reference values, such as extras, player
         * and shareKey.
         */
        public MTVodPlayInitConfig build(){
            MTVodPlayInitConfig config = new MTVodPlayInitConfig(this);
            return config;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Returns the Key supplied to the builder, or null when none was set; it survives toBuilder
     * copies unchanged.
     */
    public Key getShareKey() {
        return shareKey;
    }

    public MTVodPlayer getPlayer() {
        return player;
    }

    /**
     * The new Builder carries shareKey over; see the copy constructor.
     */
    public Builder toBuilder(){
        return new Builder(this);
    }

    /**
     * FROM_RESUME unless the builder was given another strategy; a builder made from this config
     * carries the same value over.
     */
    public MTVodPlayerConstants.PMProgressStrategy getProgressStrategy() {
        return progressStrategy;
    }

    /**
     * VIDEO by default; setSourceFileType(null) would store null, because the setter does not
     * check its argument.
     */
    public MTVodPlayerConstants.SourceFileType getSourceFileType(){
        return sourceFileType;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isAsyncCreate() {
        return asyncCreate;
    }
}
