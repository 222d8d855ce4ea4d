/*
 * Builds immutable scanner settings from an optional bridge map. parseScanParameter starts from
 * defaults: prior scan type "scanner", input and gallery support taken from HornService switches,
 * and code type 7. It then overrides each setting whose key is present in the map. The results
 * pass through Builder to the private constructor, so Builder is the only way to create an
 * instance.
 */
package com.sankuai.saas.foundation.mrn.bridge.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class ScanParameter {

    private static final String KEY_SCAN_TYPE = "priorScanType";
    private static final String KEY_SUPPORT_INPUT = "supportInput";
    private static final String KEY_SUPPORT_GALLERY = "supportGallery";
    private static final String KEY_CODE_TYPE = "codeType";

    /**
     * Filled from the map key "priorScanType"; note that the field name and the key are spelled
     * differently.
     */
    public final String prioriScanType;
    public final boolean supportInput;
    public final boolean supportGallery;
    public final int codeType;

    @NonNull
    public static ScanParameter parseScanParameter(@Nullable ReadableMap map) {
        // The service is looked up even when map is null, because the defaults for both support
        // flags come from it.
        final HornService hornService = BundlePlatform.getService(HornService.class);

        String priorScanType = "scanner";
        // Remote switches supply these two defaults and fall back to false. A caller key of the
        // same meaning overrides them.
        boolean supportInput = hornService.getBoolean("scan_support_input", false);
        boolean supportGallery = hornService.getBoolean("scan_support_gallery", false);
        int codeType = 7;

        if (map != null) {
            if (map.hasKey(KEY_SCAN_TYPE)) {
                priorScanType = map.getString(KEY_SCAN_TYPE);
            }
            if (map.hasKey(KEY_SUPPORT_INPUT)) {
                supportInput = map.getBoolean(KEY_SUPPORT_INPUT);
            }
            if (map.hasKey(KEY_SUPPORT_GALLERY)) {
                supportGallery = map.getBoolean(KEY_SUPPORT_GALLERY);
            }
            // The caller's codeType is a small index translated into the internal value: 0 gives
            // 7, 1 gives 3 and 2 gives 4.
            if (map.hasKey(KEY_CODE_TYPE)) {
                int type = map.getInt(KEY_CODE_TYPE);
                switch (type) {
                    case 0:
                        codeType = 7;
                        break;
                    case 1:
                        codeType = 3;
                        break;
                    case 2:
                        codeType = 4;
                        break;
                    // Any other index keeps codeType at its default of 7 instead of failing.
                    default:
                        break;
                }
            }
        }
        return new Builder()
                .setPrioriScanType(priorScanType)
                .setSupportInput(supportInput)
                .setSupportGallery(supportGallery)
                .setCodeType(codeType).build();
    }

    /**
     * Copies all four values from the builder. Because the fields are final, the settings cannot
     * change after construction.
     */
    private ScanParameter(Builder builder) {
        this.prioriScanType = builder.prioriScanType;
        this.supportInput = builder.supportInput;
        this.supportGallery = builder.supportGallery;
        this.codeType = builder.codeType;
    }

    /**
     * Mutable collector for the four settings. When a setter is skipped, the booleans stay false,
     * codeType stays 0 and prioriScanType stays null.
     */
    public static class Builder {
        private String prioriScanType;

        private boolean supportInput = false;
        private boolean supportGallery = false;
        public int codeType;

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several objects.
         */
        public ScanParameter build() {
            return new ScanParameter(this);
        }

        public Builder setCodeType(int codeType) {
            this.codeType = codeType;
            return this;
        }

        public Builder setPrioriScanType(String prioriScanType) {
            this.prioriScanType = prioriScanType;
            return this;
        }

        public Builder setSupportGallery(boolean supportGallery) {
            this.supportGallery = supportGallery;
            return this;
        }

        public Builder setSupportInput(boolean supportInput) {
            this.supportInput = supportInput;
            return this;
        }
    }
}
