/*
 * Parcelable description of one deal: category codes, title, price, booking and holiday flags,
 * linked POI ids, campaigns, a sales tag and attribute data. Every field is declared optional.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;
import java.util.Map;

/**
 * Annotation ids run from 1 to 15, but id 2 is carried by optionalAttrs at the end of the class
 * rather than in order.
 */
public class Deal extends StructBase {

    /**
     * 团单分类Id
     */
    @Field(name = "dt", required = false, id = 1)
    public Integer dt = 0;

    /**
     * 品类
     */
    @Field(name = "cate", required = false, id = 3)
    public String cate = "";

    /**
     * Like dt, this Integer code starts at 0, so a fresh instance never holds null here.
     */
    @Field(name = "ctype", required = false, id = 4)
    public Integer ctype = 0;

    /**
     * 份数
     */
    @Field(name = "mealcount", required = false, id = 5)
    public String mealCount = "";

    /**
     * 子品类
     */
    @Field(name = "subcate", required = false, id = 6)
    public String subCate = "";

    /**
     * Fields without an initializer, such as this list, start as null, so callers need null
     * checks.
     */
    @Field(name = "campaigns", required = false, id = 7)
    public List<Campaigns> campaigns;

    /**
     * 团单title
     */
    @Field(name = "title", required = false, id = 8)
    public String title = "";

    /**
     * 团单价格
     */
    @Field(name = "price", required = false, id = 9)
    public Double price = 0.0;

    /**
     * noBooking and festCanUse below are Integer flags defaulting to 0, not booleans.
     */
    @Field(name = "nobooking", required = false, id = 10)
    public Integer noBooking = 0;

    /**
     * 全部的poi
     */
    @Field(name = "poiids", required = false, id = 11)
    public List<Integer> poiIds;

    /**
     * SalesTag is a nested struct that is null until set.
     */
    @Field(name = "salestag", required = false, id = 12)
    public SalesTag salesTag;

    @Field(name = "festcanuse", required = false, id = 13)
    public Integer festCanUse = 0;

    /**
     * 团单id
     */
    @Field(name = "id", required = false, id = 14)
    public Integer dealId;

    /**
     * 属性标签状态
     */
    @Field(name = "attrJson", required = false, id = 15)
    public List<AttrJson> attrJson;

    /**
     * 属性标签
     */
    @Field(name = "optionalattrs", required = false, id = 2)
    public Map<Integer, String> optionalAttrs;


    /**
     * This is the Parcel CREATOR that Android resolves by name.
     */
    public static final Parcelable.Creator CREATOR = new StructBase.Creator<Deal>(Deal.class);
}
