/*
 * Parcelable detail record for one deal as shown in a NewDealInfoStyle list. It carries category,
 * pricing, rating, sales, image, terms and menu data. Most fields get non-null defaults, while the
 * lists are null on a fresh instance.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class NewDealDataStyle extends StructBase {

    /**
     * Ids here run from 1 to 32 in declaration order, unlike Deal.
     */
    @Field(name = "dt", required = false, id = 1)
    public Integer dt = 0;

    @Field(name = "cate", required = false, id = 2)
    public String cate = "";

    @Field(name = "range", required = false, id = 3)
    public String range = "";

    /**
     * Terms are nested NewDealDataTermsStyle records, each pairing a title with lines of content.
     */
    @Field(name = "terms", required = false, id = 4)
    public List<NewDealDataTermsStyle> terms;

    /**
     * The key id maps to dealId and defaults to 0, whereas Deal.dealId starts as null.
     */
    @Field(name = "id", required = false, id = 5)
    public Integer dealId = 0;

    /**
     * isSupportAppointment and isHourRoom are Boolean flags defaulting to false, while noBooking
     * and festCanUse stay Integer 0.
     */
    @Field(name = "isSupportAppointment", required = false, id = 6)
    public Boolean isSupportAppointment = false;

    @Field(name = "title", required = false, id = 7)
    public String title = "";

    @Field(name = "festcanuse", required = false, id = 8)
    public Integer festCanUse = 0;

    @Field(name = "value", required = false, id = 9)
    public Integer value = 0;

    @Field(name = "rateCount", required = false, id = 10)
    public Integer rateCount = 0;

    @Field(name = "imgurl", required = false, id = 11)
    public String imgUrl = "";

    @Field(name = "brandname", required = false, id = 12)
    public String brandName = "";

    /**
     * This is a list of lists, so each inner list is its own sequence of menu rows; both levels
     * can be empty or null.
     */
    @Field(name = "menu", required = false, id = 13)
    public List<List<NewDealDataMenuStyle>> menu;

    @Field(name = "smstitle", required = false, id = 14)
    public String smsTitle = "";

    @Field(name = "isHourRoom", required = false, id = 15)
    public Boolean isHourRoom = false;

    @Field(name = "did", required = false, id = 16)
    public String did = "";

    @Field(name = "ctype", required = false, id = 17)
    public Integer ctype = 0;

    @Field(name = "subcate", required = false, id = 18)
    public String subCate = "";

    /**
     * poiIds and attrJson have no initializer and start as null.
     */
    @Field(name = "poiids", required = false, id = 19)
    public List<Integer> poiIds;

    @Field(name = "attrJson", required = false, id = 20)
    public List<AttrJson> attrJson;

    /**
     * Price is an Integer here, while Deal.price is a Double.
     */
    @Field(name = "price", required = false, id = 21)
    public Integer price = 0;

    @Field(name = "digestion", required = false, id = 22)
    public String digestion = "";

    @Field(name = "imaitonUrl", required = false, id = 23)
    public String imaitonUrl = "";

    @Field(name = "slug", required = false, id = 24)
    public String slug = "";

    /**
     * rating and deposit are Doubles defaulting to 0.0.
     */
    @Field(name = "rating", required = false, id = 25)
    public Double rating = 0.0;

    @Field(name = "channel", required = false, id = 26)
    public String channel = "";

    @Field(name = "nobooking", required = false, id = 27)
    public Integer noBooking = 0;

    @Field(name = "squareimgurl", required = false, id = 28)
    public String squareImgUrl = "";

    @Field(name = "showtype", required = false, id = 29)
    public String showType = "";

    @Field(name = "deposit", required = false, id = 30)
    public Double deposit = 0.0;

    /**
     * solds is a Long, so it can hold counts beyond Integer range.
     */
    @Field(name = "solds", required = false, id = 31)
    public Long solds = 0L;

    /**
     * campaigns is a single String here, while Deal holds a list of Campaigns objects under the
     * same key.
     */
    @Field(name = "campaigns", required = false, id = 32)
    public String campaigns;


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<NewDealDataStyle>(NewDealDataStyle.class);
}
