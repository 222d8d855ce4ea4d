/*
 * Holds the result of an image-info query: the image's path, pixel size, type, byte size and
 * orientation, plus an optional block of EXIF metadata in _mt. ExtraInfo is filled from an
 * ExifInterface. convertByFile opens one for a file and hands it to convertByExifInterface, which
 * gives null when no interface could be opened. Coordinates are read only when the caller permits
 * location access, while the GPS reference tags, camera and timestamps are always copied.
 */
package com.meituan.msi.api.image;

import android.media.ExifInterface;
import android.os.Build;

import androidx.annotation.Keep;

import com.meituan.msi.annotations.MsiSupport;

import java.io.File;
import java.io.IOException;

@Keep
@MsiSupport
public class ImageInfoApiResponse {
    public String path;
    public int width;
    public int height;
    public String type;
    public long size;
    public String orientation;
    public ExtraInfo _mt;

    @Keep
    @MsiSupport
    static class ExtraInfo {
        public Float latitude;
        public Float longitude;
        public String camera;
        public String latitudeRef;
        public String longitudeRef;
        public String datetime;
        public String dateTimeOriginal;

        /**
         * Returns null for a null interface; latitude and longitude stay null unless
         * canGetLocation is true and getLatLong finds GPS data.
         */
        public static ExtraInfo convertByExifInterface(ExifInterface exifInterface, boolean canGetLocation) {
            if (exifInterface == null) {
                return null;
            }

            ExtraInfo extraInfo = new ExtraInfo();
            if (canGetLocation) {
                float[] latLong = new float[2];
                if (exifInterface.getLatLong(latLong)) {
                    extraInfo.latitude = latLong[0];
                    extraInfo.longitude = latLong[1];
                }
            }
            // Make and model are joined with ";", and a missing tag becomes the text "null" on its
            // side, e.g. "null;null" when neither is stored.
            extraInfo.camera = exifInterface.getAttribute(ExifInterface.TAG_MAKE) + ";" + exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            extraInfo.latitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            extraInfo.longitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            // TAG_DATETIME_ORIGINAL is read only on Android N and later, so dateTimeOriginal stays
            // null on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                extraInfo.dateTimeOriginal = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            }
            extraInfo.datetime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            return extraInfo;
        }

        public static ExtraInfo convertByFile(File imageFile, boolean canGetLocation) {
            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(imageFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return convertByExifInterface(exifInterface, canGetLocation);
        }
    }


}
