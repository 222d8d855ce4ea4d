/*
 * Groups, for one route shape point, the cameras found after it, along with the matched link and
 * the index of the first camera. Copies are made with deepClone. Identity, for equals and
 * hashCode, rests on pointIndex alone.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Keep
public class CameraInfo {
    // 小转大路线点索引
    public int shapePointIndex;
    // 匹配到的链索引
    public int linkIndex;
    // 小转大路线点后第一个电子眼的索引
    public int pointIndex;
    /**
     * Neither constructor sets this, so it reads NaN until assigned, and NaN never equals itself.
     * Test it with Float.isNaN.
     */
    public float cameraDistance = Float.NaN;
    // 用来保存某一路线点后的电子眼信息, 一条路线点后面可以有多个电子眼
    public List<SingleCameraInfo> cameraInfos;

    public CameraInfo(int shapePointIndex, int linkIndex, List<SingleCameraInfo> cameraInfos) {
        this.shapePointIndex = shapePointIndex;
        this.linkIndex = linkIndex;
        this.cameraInfos = cameraInfos;
    }

    public CameraInfo(int shapePointIndex, int linkIndex, List<SingleCameraInfo> cameraInfos, int pointIndex) {
        this.shapePointIndex = shapePointIndex;
        this.linkIndex = linkIndex;
        this.cameraInfos = cameraInfos;
        this.pointIndex = pointIndex;
    }

    /**
     * Builds a fresh list and deep-clones each element. Null elements are dropped, so [a, null, b]
     * copies to [a', b'].
     */
    public CameraInfo deepClone() {
        List<SingleCameraInfo> cameraInfoList = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(cameraInfos); i++) {
            SingleCameraInfo tmpSigleInfo = ListUtils.getListElement(cameraInfos, i);
            if (tmpSigleInfo != null) {
                cameraInfoList.add(tmpSigleInfo.deepClone());
            }
        }
        return new CameraInfo(shapePointIndex, linkIndex, cameraInfoList, pointIndex);
    }

    /**
     * Only pointIndex is compared. Two infos with different links or camera lists but the same
     * pointIndex are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CameraInfo that = (CameraInfo) o;

        if (pointIndex != that.pointIndex) {
            return false;
        }
        return true;
    }

    /**
     * Hashes only pointIndex, matching equals, so equal infos share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(pointIndex);
    }
}
