// Stand-in for the Edfu camera SDK's raw frame record.
package com.meituan.android.edfu.edfucamera.argorithm;

/**
 * One camera frame as handed to a decoder; a frame in a reuse pool is free while readyToUse.
 */
public class RawImage {
    public int m_nImgWidth;
    public int m_nImgHeight;
    public byte[] m_jDataObj;
    public int m_nStride;
    public int m_imageFormat = -1;
    public int m_nOrientation;
    public long mTimeStamp;
    public boolean mMirror;
    public boolean readyToUse = true;

    public int imageWidth() {
        return m_nImgWidth;
    }

    public int imageHeight() {
        return m_nImgHeight;
    }

    /** Drops the pixel data and marks the frame unusable. */
    public void destroyData() {
        m_jDataObj = null;
        m_nImgWidth = 0;
        m_nImgHeight = 0;
        m_imageFormat = -1;
        readyToUse = false;
    }
}
