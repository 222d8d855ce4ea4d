/*
 * Routes image loading, creation and scaling to one pluggable ImageTool. setImageTool must be
 * called before any other method, and each method throws IllegalStateException while no tool is
 * set.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.IBitmap;

public class ImageUtils {

    private static ImageTool imageTool;

    /**
     * 根据url加载图片
     */
    public static IBitmap loadBitmap(String url, int maxSize) {
        // Fails fast instead of a NullPointerException; the same guard repeats in each delegating
        // method.
        if (imageTool == null) {
            throw new IllegalStateException("No ImageTool ！ You must onInit an ImageTools");
        }
        return imageTool.loadBitmap(url, maxSize);
    }

    public static IBitmap createBitmap(String data, int size) {
        if (imageTool == null) {
            throw new IllegalStateException("No ImageTool ！ You must onInit an ImageTools");
        }
        return imageTool.createBitmap(data, size);
    }

    /***
     * 将bitmap缩放到指定大小
     */
    public static IBitmap scaleBitmap(IBitmap src, int width, int height) {
        if (imageTool == null) {
            throw new IllegalStateException("No ImageTool ！ You must onInit an ImageTools");
        }
        return imageTool.scaleBitmap(src, width, height);
    }

    /**
     * 设置图片渲染工具
     */
    public static void setImageTool(ImageTool imageTool) {
        // Replaces any earlier tool; passing null makes later calls throw again.
        ImageUtils.imageTool = imageTool;
    }

    /**
     * Implemented outside this class and supplies the real bitmap work that the static methods
     * delegate to.
     */
    public interface ImageTool {

        /**
         * Interface fields are implicitly public static final, so this is a constant.
         */
        String toolName = "ImageTool";

        /**
         * 根据url加载图片
         */
        IBitmap loadBitmap(String url, int maxSize);

        IBitmap createBitmap(String data, int size);

        /***
         * 将bitmap缩放到指定大小
         */
        IBitmap scaleBitmap(IBitmap src, int width, int height);
    }


}
