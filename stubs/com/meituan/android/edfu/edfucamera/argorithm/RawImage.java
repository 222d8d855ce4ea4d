// Stand-in for the Edfu camera SDK's raw frame record.
package com.meituan.android.edfu.edfucamera.argorithm;

/**
 * One camera frame as handed to a decoder.
 */
public class RawImage {
    public int m_nImgWidth;
    public int m_nImgHeight;
    public Object m_jDataObj;
    public int m_nStride;
    public int m_imageFormat;
    public int m_nOrientation;
}
