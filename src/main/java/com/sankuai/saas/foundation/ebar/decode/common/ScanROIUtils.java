/*
 * Helpers for a scan region of interest. convertRelativeToPixel turns a 0-to-1 rectangle, given in
 * the upright rotated view, into a pixel rectangle in the unrotated image buffer. cropNV21 cuts
 * such a pixel rectangle out of an NV21 buffer into a new, tightly packed NV21 array. Both read
 * width, height and rotation from FrameMetadata.
 */
package com.sankuai.saas.foundation.ebar.decode.common;

import android.graphics.Rect;
import android.graphics.RectF;

public class ScanROIUtils {
    /**
     * 将相对坐标 ROI 转换为像素坐标 Rect（考虑旋转）
     *
     * @param relativeROI 相对坐标 RectF（范围 0-1）
     * @param metadata 图像元数据
     * @return 像素坐标 Rect，若输入无效则返回 null
     */
    public static Rect convertRelativeToPixel(RectF relativeROI, 
            FrameMetadata metadata) {
        if (relativeROI == null || metadata == null) {
            return null;
        }

        int imageWidth = metadata.getWidth();
        int imageHeight = metadata.getHeight();
        int rotation = metadata.getRotation();

        // 根据旋转调整宽高（90°和270°时宽高互换）
        int rotatedWidth = imageWidth;
        int rotatedHeight = imageHeight;
        if (rotation == 90 || rotation == 270) {
            rotatedWidth = imageHeight;
            rotatedHeight = imageWidth;
        }

        // 计算像素坐标（基于旋转后的宽高）
        int rotatedLeft = (int) (relativeROI.left * rotatedWidth);
        int rotatedTop = (int) (relativeROI.top * rotatedHeight);
        int rotatedRight = (int) (relativeROI.right * rotatedWidth);
        int rotatedBottom = (int) (relativeROI.bottom * rotatedHeight);

        // 根据旋转角度映射回原始图像坐标系
        switch (rotation) {
            // Example: for a 1920x1080 buffer at rotation 90 the view is 1080x1920, and relative
            // (0.25, 0.25, 0.75, 0.75) gives view pixels (270, 480, 810, 1440), which map to
            // buffer Rect(480, 270, 1440, 810).
            case 90:
                // 顺时针旋转90°，旋转后坐标(x, y) -> 原始坐标(rotatedHeight - y, x)
                return new Rect(
                        rotatedHeight - rotatedBottom,
                        rotatedLeft,
                        rotatedHeight - rotatedTop,
                        rotatedRight
                );
            case 180:
                // 旋转180°，旋转后坐标(x, y) -> 原始坐标(rotatedWidth - x, rotatedHeight - y)
                return new Rect(
                        rotatedWidth - rotatedRight,
                        rotatedHeight - rotatedBottom,
                        rotatedWidth - rotatedLeft,
                        rotatedHeight - rotatedTop
                );
            case 270:
                // 顺时针旋转270°（即逆时针90°），旋转后坐标(x, y) -> 原始坐标(y, rotatedWidth - x)
                return new Rect(
                        rotatedTop,
                        rotatedWidth - rotatedRight,
                        rotatedBottom,
                        rotatedWidth - rotatedLeft
                );
            // Rotation 0 and any value other than 90, 180 or 270 return the view rectangle
            // unmapped.
            case 0:
            default:
                // 无旋转，直接使用原始坐标
                return new Rect(rotatedLeft, rotatedTop, rotatedRight, rotatedBottom);
        }
    }

    /**
     * 裁剪NV21格式图片数据
     * @param nv21 原始NV21数据
     * @param metadata 图片宽高信息
     * @param roi 裁剪区域
     * @return 裁剪后的NV21数据
     */
    public static byte[] cropNV21(byte[] nv21, FrameMetadata metadata, Rect roi) {
        // The roi is in buffer pixels, as convertRelativeToPixel returns. The buffer is read as a
        // full Y plane of imageWidth x imageHeight bytes followed by interleaved VU rows, each
        // imageWidth bytes wide, at half height.
        int imageWidth = metadata.getWidth(), imageHeight = metadata.getHeight();
        int roiWidth = roi.width(), roiHeight = roi.height();

        int ySize = roiWidth * roiHeight;
        // The chroma part is half the luma size because NV21 keeps one V and one U byte per 2x2
        // pixel block; a 640x480 roi gives 307200 + 153600 bytes.
        int uvSize = ySize / 2;
        byte[] croppedNv21 = new byte[ySize + uvSize];

        for (int i = 0; i < roiHeight; i++) {
            int srcPos = (roi.top + i) * imageWidth + roi.left;
            int destPos = i * roiWidth;
            System.arraycopy(nv21, srcPos, croppedNv21, destPos, roiWidth);
        }

        int uvStartSrc = imageWidth * imageHeight;
        int uvStartDest = ySize;
        // Each chroma row serves two luma rows, so roiHeight / 2 rows are copied starting at VU
        // row roi.top / 2. Each row is roiWidth bytes because the V and U samples of roiWidth / 2
        // blocks are interleaved.
        for (int i = 0; i < roiHeight / 2; i++) {
            int srcPos = uvStartSrc + ((roi.top / 2) + i) * imageWidth + roi.left;
            int destPos = uvStartDest + i * roiWidth;
            System.arraycopy(nv21, srcPos, croppedNv21, destPos, roiWidth);
        }

        return croppedNv21;
    }
}
