/*
 * Converts decoder results into the module's ScanResult. It handles the ebar Result, the mbar
 * Result and ZXing's Result, and also wraps a camera preview size as a Size. Each converter fills
 * a ScanResult.Builder with the decoded text, a numeric code type and a format name. On null input
 * the ebar and mbar converters return an empty built result, and the ZXing one builds with null
 * fields, so no converter returns null itself.
 */
package com.sankuai.saas.foundation.scancode.util;

import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.sankuai.saas.foundation.ebar.util.Result;
import com.sankuai.saas.foundation.scancode.decode.DecodeFormatManager;
import com.sankuai.saas.foundation.scancode.model.ScanResult;
import com.sankuai.saas.foundation.scancode.ui.MBarUtils;
import com.sankuai.saas.foundation.scancode.ui.ebar.EBarUtils;

public final class ConvertUtils {


    public static ScanResult convertEBarScanResult(@Nullable Result scanResultInner) {
        final ScanResult.Builder builder = new ScanResult.Builder();
        // A null input gives a ScanResult built with no fields set rather than null.
        if (scanResultInner == null) {
            return builder.build();
        }

        builder.setCode(scanResultInner.getText());
        builder.setCodeType(scanResultInner.getCodeFormat());
        // The numeric format is stored as codeType, and the ebar helper maps that same number to a
        // name for codeTypeStr.
        builder.setCodeTypeStr(EBarUtils.getBarcodeFormat(scanResultInner.getCodeFormat()));
        return builder.build();
    }


    public static ScanResult convertMBarScanResult(@Nullable com.meituan.android.edfu.mbar.util.Result scanResultInner) {
        final ScanResult.Builder builder = new ScanResult.Builder();
        if (scanResultInner == null) {
            return builder.build();
        }

        builder.setCode(scanResultInner.getText());
        builder.setCodeType(scanResultInner.getCodeformat());
        builder.setCodeTypeStr(MBarUtils.getBarcodeFormat(scanResultInner.getCodeformat()));
        return builder.build();
    }


    @NonNull
    public static ScanResult convertScanResult(@Nullable com.google.zxing.Result scanResultInner) {
        // Null is carried through instead of returning early: code and codeTypeStr become null and
        // the format converter receives null.
        final BarcodeFormat inner = scanResultInner == null ? null : scanResultInner.getBarcodeFormat();
        return new ScanResult.Builder()
                .setCode(scanResultInner == null ? null : scanResultInner.getText())
                .setCodeType(DecodeFormatManager.convertCodeType(inner))
                .setCodeTypeStr(inner == null ? null : inner.name())
                .build();
    }


    /**
     * There is no null check, so a null size throws NullPointerException when its fields are read.
     */
    public static Size convertSize(Camera.Size size) {
        return Size.create(size.width, size.height);
    }

}
