/*
 * Platform-neutral bitmap that reads and writes pixels by rectangle or point, converts to and from
 * bytes, reports its size and can be recycled.
 */
package com.sankuai.erp.core.bean;

/**
 * 位图抽象接口
 */
public interface IBitmap {


    /**
     * 设置像素点(接口对称)
     */
    void setPixels(int[] pixels, int offset,
                   int stride, int x, int y,
                   int width, int height);

    /**
     * Copies a rectangle out into pixels, taking the same offset, stride and area arguments as
     * setPixels.
     */
    void getPixels(int[] pixels, int offset,
                   int stride, int x, int y,
                   int width, int height);

    /**
     * 根据byte数据生成bitmap
     */
    IBitmap decodeByteArray(byte[] data, int offset, int length);

    void recycle();

    /**
     * 将位图转化为byte[]数据
     */
    byte[] toBytes();


    /**
     * 获取像素点(接口对称)
     */
    int getPixel(int x, int y);


    int getWidth();

    int getHeight();


}
