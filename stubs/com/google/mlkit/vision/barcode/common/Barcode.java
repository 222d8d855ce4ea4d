// Stand-in for ML Kit's detected bar code: raw and display value, format, position, driver licence fields.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Barcode {

    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    @Retention(RetentionPolicy.CLASS)
    @IntDef({FORMAT_UNKNOWN, FORMAT_ALL_FORMATS, FORMAT_CODE_128, FORMAT_CODE_39, FORMAT_CODE_93, FORMAT_CODABAR,
            FORMAT_DATA_MATRIX, FORMAT_EAN_13, FORMAT_EAN_8, FORMAT_ITF, FORMAT_QR_CODE, FORMAT_UPC_A,
            FORMAT_UPC_E, FORMAT_PDF417, FORMAT_AZTEC})
    public @interface BarcodeFormat {
    }

    private final int format;
    private final String rawValue;
    private final String displayValue;
    private final Rect boundingBox;
    private final Point[] cornerPoints;

    public Barcode(int format, String rawValue, String displayValue, Rect boundingBox, Point[] cornerPoints) {
        this.format = format;
        this.rawValue = rawValue;
        this.displayValue = displayValue;
        this.boundingBox = boundingBox;
        this.cornerPoints = cornerPoints;
    }

    @BarcodeFormat
    public int getFormat() {
        return format;
    }

    public String getRawValue() {
        return rawValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public Point[] getCornerPoints() {
        return cornerPoints;
    }

    /**
     * Only PDF417 driver licences carry these fields; none is decoded here.
     */
    public DriverLicense getDriverLicense() {
        return null;
    }

    public static class DriverLicense {
        public String getAddressCity() { return null; }
        public String getAddressState() { return null; }
        public String getAddressStreet() { return null; }
        public String getAddressZip() { return null; }
        public String getBirthDate() { return null; }
        public String getDocumentType() { return null; }
        public String getExpiryDate() { return null; }
        public String getFirstName() { return null; }
        public String getMiddleName() { return null; }
        public String getLastName() { return null; }
        public String getGender() { return null; }
        public String getIssueDate() { return null; }
        public String getIssuingCountry() { return null; }
        public String getLicenseNumber() { return null; }
    }
}
