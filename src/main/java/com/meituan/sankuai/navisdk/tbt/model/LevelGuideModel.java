/*
 * Converts one engine AutoMapZoom into a zoom-guide record. It copies the type, the route id
 * (stored in mMd5) and the zoom bounds, and tags the record with the index the caller passes. The
 * constructor never sets mPoints, so it stays null until assigned. isInvalid flags records with no
 * type or no route id.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.AutoMapZoom;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;

/**
 * 分级锁定对象
 */
@Keep
public class LevelGuideModel {
    /**
     * mType takes one of these codes; isInvalid treats DEFAULT as meaning no guide.
     */
    public static final int DEFAULT = 0;
    public static final int RAMP = 1;   //上下匝道
    public static final int ACLINE = 2;//匝道无分支合并
    public static final int TURN = 3; //路口转向
    public static final int JAM = 4; //严重拥堵
    public static final int TURN_POINT_FOCUS = 5; //十字路口全览和转向聚焦
    public static final int CAMERA = 6; //电子眼
    public static final int FORK = 8; //三岔路进行一级缩放
    public static final int OTHER = 101;//需要客户端自定义的资源
    public int mIndex;
    public int mType;   //分级对象
    public String mMd5;    //路径id
    public float mMaxLevel; //最大等级
    public float mMinLevel; //最小等级
    public NaviPoint[] mPoints; //缩放级别对应的点集

    public LevelGuideModel(@NonNull AutoMapZoom autoMapZoom, int index) {
        this.mType = autoMapZoom.getType();
        this.mIndex = index;
        this.mMd5 = autoMapZoom.getRouteId();
        this.mMaxLevel = autoMapZoom.getMaxZoom();
        this.mMinLevel = autoMapZoom.getMinZoom();
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a RAMP record with an empty route id is
     * invalid, and so is any DEFAULT record.
     */
    public boolean isInvalid() {
        return mType == 0 || TextUtils.isEmpty(mMd5);
    }
}
