/*
 * Public-field holder for one raw image: a byte buffer plus width, height, Y/UV pitches, stride,
 * orientation, format code, timestamp and mirror flag. The constants supply the values for the
 * format and orientation/mirror fields. destroyData drops the buffer reference, zeroes size and
 * pitches, resets the format to none (-1) and marks the instance not ready. It leaves orientation,
 * stride, timestamp and mirror as they were.
 */
package com.sankuai.saas.foundation.camera.camera.argorithm;

import androidx.annotation.Keep;

@Keep
public class RawImage {
    public static final int IMAGE_FORMAT_NONE = -1;
    public static final int IMAGE_FORMAT_RGBA = 0;
    public static final int IMAGE_FORMAT_RGB = 3;
    public static final int IMAGE_FORMAT_BGR = 5;
    public static final int IMAGE_FORMAT_NV21 = 1;
    public static final int IMAGE_FORMAT_BGRA = 4;
    public static final int IMAGE_FORMAT_NV12 = 2;
    public static final int IMAGE_FORMAT_GREY = 6;
    public static final int IMAGE_FORMAT_RGB_NORM_FLOAT = 8;
    public static final int IMAGE_FORMAT_GREY_NORM_FLOAT = 7;
    public static final int IMAGE_FORMAT_BGR_NORM_FLOAT = 9;
    public static final int IMAGE_FORMAT_YUV0 = 10;
    public static final int RAWDATA_CWROTATE_BIT_MASK = 271;
    public static final int RAWDATA_ORIENTATION_90CW = 257;
    public static final int RAWDATA_ORIENTATION_180CW = 258;
    public static final int RAWDATA_ORIENTATION_270CW = 259;
    public static final int RAWDATA_HMIRROR_BIT_MASK = 512;
    public static final int RAWDATA_VMIRROR_BIT_MASK = 1024;
    public byte[] m_jDataObj;
    public int m_nDataUVPitch;
    public int m_nDataYPitch;
    public int m_nImgHeight;
    public int m_nImgWidth;
    public int m_nOrientation;
    public int m_nStride;
    public int m_imageFormat;
    public long mTimeStamp;
    public boolean mMirror;

    public boolean readyToUse;

    /**
     * A fresh instance starts with format none (-1) and readyToUse true, which is the opposite of
     * its state after destroyData.
     */
    public RawImage() {
        this.m_imageFormat = -1;
        this.readyToUse = true;
    }

    public void destroyData() {
        this.m_jDataObj = null;
        this.m_nDataUVPitch = 0;
        this.m_nDataYPitch = 0;
        this.m_nImgHeight = 0;
        this.m_nImgWidth = 0;
        this.m_imageFormat = -1;
        this.readyToUse = false;
    }

    public int imageHeight() {
        return this.m_nImgHeight;
    }

    public int imageWidth() {
        return this.m_nImgWidth;
    }
}
