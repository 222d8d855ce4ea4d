/*
 * Reorders several barcode results from one frame so that the best-placed code comes first.
 * doProcess scores each result with calculateOverallScore. That method builds the upright frame
 * rectangle from the metadata and a normalised rectangle from the barcode's corner fields. It then
 * adds a centre score weighted 0.5, an area score weighted 0.3 and a border score weighted 0.2;
 * each part lies between 0 and 1 for a code whose centre is inside the frame. Results come back in
 * a new list sorted by descending score, while empty input, a single result or missing metadata is
 * returned unchanged.
 */
package com.sankuai.saas.foundation.ebar.decode.common;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.ebar.EBarcodeResult;
import com.sankuai.saas.foundation.ebar.util.EBarLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 结果排序构建器
 *   多结果时用于结果排序
 *
 */
public class ResultSortProcessor extends BarcodeProcessor {

    private static final String TAG = "ResultSortProcessor";

    /**
     * On the early exits the input list itself is returned, but otherwise a fresh list is built,
     * so callers must use the return value rather than expect the input to be reordered in place.
     */
    @Override
    public List<EBarcodeResult> doProcess(
            FrameMetadata processingMetaData, List<EBarcodeResult> barcodes) {
        if (CollectionUtils.isEmpty(barcodes)) {
            return barcodes;
        }
        if (barcodes.size() == 1) {
            return barcodes; // 只有一个结果，无需排序
        }
        if (processingMetaData == null) {
            return barcodes; // 没有图像数据，无法计算位置信息
        }

        EBarLog.log(TAG, "=== 开始排序，原始结果数量: " + barcodes.size() + " ===");

        // 为每个结果计算综合得分
        List<Pair<Float, EBarcodeResult>> scoredResults = new ArrayList<>();

        // Each result is scored once and paired with its score, so the comparator only compares
        // stored floats and never recomputes geometry.
        for (int i = 0; i < barcodes.size(); i++) {
            EBarcodeResult result = barcodes.get(i);
            EBarLog.log(TAG, "\n--- 计算第" + (i + 1) + "个条码的得分 ---");
            EBarLog.log(TAG, "条码内容: " + result.result);

            float score = calculateOverallScore(result, processingMetaData);
            scoredResults.add(Pair.create(score, result));
            EBarLog.log(TAG, "条码" + (i + 1) + "最终得分:" + score);
        }

        // 按得分从高到低排序
        Collections.sort(scoredResults, (p1, p2) -> Float.compare(p2.first, p1.first));

        // The sort above is stable, so equal scores keep the detector's original order, and the
        // comparator takes p2 before p1 to get descending order.
        EBarLog.log(TAG, "\n=== 排序结果 ===");
        List<EBarcodeResult> sortedBarcodes = new ArrayList<>();
        for (int i = 0; i < scoredResults.size(); i++) {
            Pair<Float, EBarcodeResult> item = scoredResults.get(i);
            sortedBarcodes.add(item.second);
            EBarLog.log(TAG, "第" + (i + 1) + "名: 得分" + item.first + ", 码内容=" + item.second.result);
        }

        return sortedBarcodes;
    }

    /**
     * 计算条码的综合得分
     * 综合条码位置与画面的对齐情况的打分
     *
     * @param barcode 条码结果
     * @param metaData 图像元数据
     * @return 综合得分
     */
    private float calculateOverallScore(
            EBarcodeResult barcode,
            FrameMetadata metaData) {
        // The frame rectangle is rebuilt on every call; with rotation 90 a 1920x1080 frame becomes
        // (0, 0, 1080, 1920).
        Rect frameRect = getFrameRect(metaData);
        RectF barcodeRect = getCodeRect(barcode);

        EBarLog.log(TAG, "条码区域: " + barcodeRect + " 画面区域:" + frameRect);

        // 1. 中心位置评分 (50%)
        float positionScore = calculateCenterScore(barcodeRect, frameRect) * 0.5f;
        // 2. 面积评分 (30%)
        float areaScore = calculateAreaScore (barcodeRect, frameRect) * 0.3f;
        // 3. 可见性评分 (20%)
        float visibilityScore = calculateBorderScore(barcodeRect, frameRect) * 0.2f;


        // Example: centre 0.8, area 1.0 and border 0.75 give 0.4 + 0.3 + 0.15 = 0.85, and a
        // perfect code reaches 1.0.
        return positionScore + areaScore + visibilityScore;
    }

    /**
     * 计算中心位置评分
     *    考虑条码中心与画面中心之间的距离
     */
    private float calculateCenterScore(RectF barcodeRect, Rect imageRect) {
        if (imageRect == null || barcodeRect == null) {
            EBarLog.log(TAG, "位置最终得分:0.0 (参数为空)");
            return 0.0f;
        }

        // 画面中心点
        Point frameCenter = new Point(imageRect.centerX(), imageRect.centerY());

        // 条码中心点
        float centerX = barcodeRect.centerX();
        float centerY = barcodeRect.centerY();
        // The barcode centre is truncated to whole pixels before measuring, matching the integer
        // frame centre from Rect.
        Point barcodeCenter = new Point((int)centerX, (int)centerY);

        // 距离中心点的距离
        double distanceToCenter = Math.sqrt(
                Math.pow(barcodeCenter.x - frameCenter.x, 2) +
                        Math.pow(barcodeCenter.y - frameCenter.y, 2)
        );
        // 假设最远距离是图像对角线的一半
        double maxDistance = Math.sqrt(
                Math.pow(imageRect.width(), 2) + Math.pow(imageRect.height(), 2)
        ) / 2;

        float score = 0f;
        // maxDistance is half the frame diagonal, so the score is 1.0 at the exact centre and 0.0
        // at a corner; for a 1080x1920 frame maxDistance is about 1101.4, and a centre 550 px away
        // scores about 0.50. A zero-size frame leaves the score at 0.
        if (maxDistance > 0) {
            score = (float) (1.0 - distanceToCenter / maxDistance);
        }

        EBarLog.log(TAG, "位置最终得分:" + score +
                " 中心距离=" + distanceToCenter + ", 最大距离=" + maxDistance);

        return score;
    }

    /**
     * 计算面积评分 - 基于条码占画面的比例
     *      比例过小或过大（占据满屏）时线性降分
     */
    private float calculateAreaScore(RectF barcodeRect, Rect imageRect) {
        if (imageRect == null || barcodeRect == null) {
            EBarLog.log(TAG, "面积最终得分:0.0 (参数为空)");
            return 0.0f;
        }
        // 计算画面面积
        int frameArea = imageRect.width() * imageRect.height();
        // The area is an int product of width and height, and this check guards the division that
        // produces the ratio.
        if (frameArea == 0) {
            EBarLog.log(TAG, "面积最终得分:0.0 (画面面积为0)");
            return 0.0f;
        }
            // 1. 计算条码面积（考虑可能超出画面的情况）
        float visibleArea = calculateVisibleArea(barcodeRect, imageRect);
        // 2. 计算占比
        float ratio = visibleArea / frameArea;

        float score = 0f;
        String scoreMessage = "";
        // 3. 定义评分策略
        final float PREFERRED_MIN_RATIO = 0.15f;  // 15%
        final float PREFERRED_MAX_RATIO = 0.60f;  // 60%

        // Example: a ratio of 0.06 scores 0.06 / 0.15 = 0.4, a ratio of 0.80 scores 1 - 0.20 /
        // 0.40 = 0.5, and a code filling the whole frame at ratio 1.0 scores 0.
        if (ratio < PREFERRED_MIN_RATIO) {
            // 太小，线性降分
            score = ratio / PREFERRED_MIN_RATIO;
            scoreMessage = "太小，线性降分:" + ratio*100 + "%/" + PREFERRED_MIN_RATIO*100 + "%=" + score;
        } else if (ratio > PREFERRED_MAX_RATIO) {
            // 太大，线性降分
            float overshoot = ratio - PREFERRED_MAX_RATIO;
            float maxOvershoot = 1.0f - PREFERRED_MAX_RATIO;
            score = Math.max(0, 1.0f - (overshoot / maxOvershoot));
            scoreMessage = "太大，线性降分:" + ratio*100 + "%>" + PREFERRED_MAX_RATIO*100 + "%=" + score;
        } else {
            // 理想范围（15%-60%），满分
            score = 1.0f;
            scoreMessage = "理想范围:" + PREFERRED_MIN_RATIO*100 + "%<=" + ratio*100 + "%<=" + PREFERRED_MAX_RATIO*100 + "%, 得分=1.0";
        }
        EBarLog.log(TAG, "面积最终得分:" + score +
                " 可见面积=" + visibleArea + ", 占比=" + ratio * 100 + "%  [ " + scoreMessage + " ]");
        return score;
    }

    /**
     * 计算可见性评分 - 基于条码到画面边界的距离
     */
    private float calculateBorderScore(RectF barcodeRect, Rect imageRect) {
        if (imageRect == null || barcodeRect == null) {
            EBarLog.log(TAG, "可见性最终得分: 0.0 (参数为空)");
            return 0.0f;
        }

        float score = 0f;
        String scoreMessage = "";

        // 检测条码是否完全在画面内
        boolean isFullyVisible =
                barcodeRect.left >= imageRect.left &&
                        barcodeRect.top >= imageRect.top &&
                        barcodeRect.right <= imageRect.right &&
                        barcodeRect.bottom <= imageRect.bottom;

        if (isFullyVisible) {
            // 计算条码到画面各边界的最小距离
            float distToLeft = barcodeRect.left - imageRect.left;
            float distToTop = barcodeRect.top - imageRect.top;
            float distToRight = imageRect.right - barcodeRect.right;
            float distToBottom = imageRect.bottom - barcodeRect.bottom;
            float min = Math.min(distToLeft, distToTop);
            min = Math.min(min, distToRight);
            min = Math.min(min, distToBottom);

            // 计算最小边距与画面较小边的比例
            float minMarginRatio = min / Math.min(imageRect.width(), imageRect.height());

            // 越靠近中心（边距越大），得分越高
            // 得分范围 0.5 ~ 1.0
            float centeredScore = Math.min(0.5f, minMarginRatio * 10);
            score = 0.5f + centeredScore;
            scoreMessage = "边界内: 最小边距=" + min + "px, 边距比例=" + (minMarginRatio*100) + "%";
            EBarLog.log(TAG, "可见性最终得分: " + score + "   [" + scoreMessage + "]");

        } else {
            // 条码超出画面范围，得分不高于0.5，最低为0
            float maxOvershoot = 0f;

            // 计算各边的超出距离（取负数表示超出）
            float overshootLeft = Math.min(0, barcodeRect.left - imageRect.left);
            float overshootTop = Math.min(0, barcodeRect.top - imageRect.top);
            float overshootRight = Math.min(0, imageRect.right - barcodeRect.right);
            float overshootBottom = Math.min(0, imageRect.bottom - barcodeRect.bottom);

            // 找到最大的负值（超出最多的边）
            maxOvershoot = Math.min(overshootLeft, overshootTop);
            maxOvershoot = Math.min(maxOvershoot, overshootRight);
            maxOvershoot = Math.min(maxOvershoot, overshootBottom);

            // 计算超出比例
            float overshootRatio = Math.abs(maxOvershoot) / Math.min(imageRect.width(), imageRect.height());

            // 超出越多，得分越低，最小0.0
            score = Math.max(0, 0.5f - overshootRatio * 5);
            scoreMessage = "边界外: 最大超出=" + Math.abs(maxOvershoot) + ", 超出=" + (overshootRatio*100) + "%";
            EBarLog.log(TAG, "可见性最终得分: " + score + " [" + scoreMessage + "]");
        }

        return score;
    }

    /**
     * 计算可见面积（考虑条码超出画面的情况）
     * @param barcodeRect 条码区域
     * @param imageRect 画面区域
     * @return 可见面积
     */
    private float calculateVisibleArea(RectF barcodeRect, Rect imageRect) {
        // 计算交集区域
        float intersectLeft = Math.max(barcodeRect.left, imageRect.left);
        float intersectTop = Math.max(barcodeRect.top, imageRect.top);
        float intersectRight = Math.min(barcodeRect.right, imageRect.right);
        float intersectBottom = Math.min(barcodeRect.bottom, imageRect.bottom);

        // Rectangles that only touch or do not overlap return 0 here, which keeps a negative width
        // times a negative height from yielding a positive area.
        if (intersectLeft >= intersectRight || intersectTop >= intersectBottom) {
            return 0; // 无交集
        }

        return (intersectRight - intersectLeft) * (intersectBottom - intersectTop);
    }

    /**
     * 获取条码的矩形区域
     * @param barcode 条码结果
     * @return 矩形区域
     */
    private RectF getCodeRect(EBarcodeResult barcode) {
        // 优先使用左上、右下坐标
        // 取小与大的值，确认左上、右下坐标
        float left = Math.min(barcode.left, barcode.right);
        float right = Math.max(barcode.left, barcode.right);
        float top = Math.min(barcode.top, barcode.bottom);
        float bottom = Math.max(barcode.top, barcode.bottom);
        return new RectF(left, top, right, bottom);
    }

    /**
     * 获取画面宽高的矩形区域
     */
    private Rect getFrameRect(FrameMetadata metaData) {
        int rotation = metaData.getRotation();
        int frameWidth = metaData.getWidth();
        int frameHeight = metaData.getHeight();

        // Only 90 and 270 swap the dimensions; 0, 180 or any other value keep the metadata width
        // and height as they are.
        if (rotation == 90 || rotation == 270) {
            // 旋转90度或270度时，交换宽高
            frameWidth = metaData.getHeight();
            frameHeight = metaData.getWidth();
        }
        return  new Rect(0, 0, frameWidth, frameHeight);
    }

}
