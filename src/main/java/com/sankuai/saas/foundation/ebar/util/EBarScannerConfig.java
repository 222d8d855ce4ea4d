/*
 * Immutable set of scan parameters assembled with a Builder. Each setter stores one value and
 * returns the builder. build copies every field into a new config, which exposes only getters.
 * Unset fields keep Java defaults (0, false or null), except the multi-frame count, which starts
 * at 3. The multi-frame count is the only value that is range-checked.
 */
package com.sankuai.saas.foundation.ebar.util;

import android.graphics.RectF;

/**
 * <p>Title: EBarScannerConfig</p>
 * <p>Description: 扫码识别参数对象</p>
 */
public class EBarScannerConfig {

    /**
     * app id
     */
    private int appId;

    /**
     * union id
     */
    private String unionId;

    private int scanFormat;

    private int scanPriority;

    private boolean openVibrator;

    private boolean openDarkListener;

    private boolean autoZoomerTrigger;

    private RectF scanRect;

    /**
     * 是否恢复默认缩放
     */
    private boolean isZoomRestore;

    /**
     * 多码识别开关
     */
    private boolean multiCodeScanTrigger;

    /**
     * 最多识别的条形码、二维码数量
     */
    private int maxCodeNumber;

    /**
     * 用户隐私合规相关token
     */
    private String privacyToken;

    /**
     * 多帧融合帧数（取值0-5，默认3）
     */
    private int multiFrameNumber;

    /**
     * Private, so configs come only from Builder.build. Fields are copied one by one, so later
     * builder calls do not change this instance.
     */
    private EBarScannerConfig(Builder builder) {
        appId = builder.appId;
        unionId = builder.unionId;
        scanFormat = builder.scanFormat;
        scanPriority = builder.scanPriority;
        openVibrator = builder.openVibrator;
        openDarkListener = builder.openDarkListener;
        autoZoomerTrigger = builder.autoZoomerTrigger;
        scanRect = builder.scanRect;
        isZoomRestore = builder.isZoomRestore;
        multiCodeScanTrigger = builder.multiCodeScanTrigger;
        maxCodeNumber = builder.maxCodeNumber;
        privacyToken = builder.privacyToken;
        multiFrameNumber = builder.multiFrameNumber;
    }

    public int getAppId() {
        return appId;
    }

    public int getScanFormat() {
        return scanFormat;
    }

    public int getScanPriority() {
        return scanPriority;
    }

    public boolean isOpenVibrator() {
        return openVibrator;
    }

    public boolean isOpenDarkListener() {
        return openDarkListener;
    }

    public boolean getAutoZoomerTrigger() {
        return autoZoomerTrigger;
    }

    public String getUnionId() {
        return unionId;
    }

    /**
     * Returns the same RectF instance that was passed to ScanROI, not a copy. Changes the caller
     * makes to that rectangle therefore show through here.
     */
    public RectF getScanROI() {
        return scanRect;
    }

    /**
     * 是否恢复默认缩放
     */
    public boolean getZoomRestore() {
        return isZoomRestore;
    }

    public boolean getMultiCodeScanTrigger() {
        return multiCodeScanTrigger;
    }

    /**
     * Zero unless setMaxNumber was called. The builder applies no bounds to this value.
     */
    public int getMaxCodeNumber() {
        return maxCodeNumber;
    }

    /**
     * Null unless setPrivacyToken was called. The value is stored exactly as given.
     */
    public String getPrivacyToken() {
        return privacyToken;
    }

    public int getMultiFrameNumber() {
        // Within 0 to 5 when set through the builder, and 3 when never set.
        return multiFrameNumber;
    }

    public static class Builder {
        /**
         * app id
         */
        private int appId;

        /**
         * union id
         */
        private String unionId;

        private int scanFormat;

        private int scanPriority;

        private boolean openVibrator;

        private boolean openDarkListener;

        private boolean autoZoomerTrigger;

        /**
         * 扫码范围，决定扫码中间框位置
         */
        private RectF scanRect;

        private boolean isZoomRestore;

        private boolean multiCodeScanTrigger;

        private int maxCodeNumber;

        private String privacyToken;

        /**
         * Default used when setMultiFrameNumber is never called.
         */
        private int multiFrameNumber = 3;


        /**
         * Each setter overwrites the previous value, so the last call before build wins.
         */
        public Builder appID(int appID) {
            this.appId = appID;
            return this;
        }

        public Builder unionID(String unionID) {
            this.unionId = unionID;
            return this;
        }

        public Builder scanFormat(int format) {
            this.scanFormat = format;
            return this;
        }

        public Builder scanPriority(int priority) {
            this.scanPriority = priority;
            return this;
        }

        public Builder openVibrator(boolean isOpen) {
            this.openVibrator = isOpen;
            return this;
        }

        public Builder openDarkListener(boolean isOpen) {
            this.openDarkListener = isOpen;
            return this;
        }

        public Builder autoZoomerTrigger(boolean autoZoomerTrigger) {
            this.autoZoomerTrigger = autoZoomerTrigger;
            return this;
        }

        /**
         * Stores the rectangle reference unchanged. Null is accepted.
         */
        public Builder ScanROI(RectF r) {
            this.scanRect = r;
            return this;
        }

        /**
         * 是否恢复默认
         */
        public Builder zoomRestore(boolean isZoomRestore) {
            this.isZoomRestore = isZoomRestore;
            return this;
        }

        public Builder openMultiCodeScanner(boolean open) {
            this.multiCodeScanTrigger = open;
            return this;
        }

        public Builder setMaxNumber(int maxNumber) {
            this.maxCodeNumber = maxNumber;
            return this;
        }

        public Builder setPrivacyToken(String privacyToken) {
            this.privacyToken = privacyToken;
            return this;
        }

        public Builder setMultiFrameNumber(int number) {
            // Clamps the value into 0 to 5, so 8 becomes 5 and -2 becomes 0.
            if (number > 5) {
                number = 5;
            }
            if (number < 0) {
                number = 0;
            }
            this.multiFrameNumber = number;
            return this;
        }

        /**
         * Can be called more than once. Each call creates a separate config from the builder's
         * current values.
         */
        public EBarScannerConfig build() {
            return new EBarScannerConfig(this);
        }
    }
}
