/*
 * Holds the data of one POI record as a flat struct: identity, contact and address, coordinates,
 * category and area, prices and scores, brand, booking and payment flags, plus nested structs and
 * lists such as merchant settlement, pay info, tour, KTV, sub-POIs and promotions. Each of its 86
 * fields carries a @Field id and wire name and is optional. Records arrive as the elements of
 * PoiInfoResponse.data, the reply of RPoiInfoByIdService.getPoiInfoById, and CREATOR lets them be
 * rebuilt from an Android Parcel. Scalar fields are boxed and mostly start at an empty string,
 * zero or false, while every nested struct and list starts as null.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

/**
 * Fields are declared in ascending id order from 1 to 86 with no gaps, so a new field takes id 87
 * or higher. In Thrift-style encoding the id, not the Java name, identifies a value, so reusing or
 * renumbering an id would misread data written with the old numbering.
 */
public class PoiInfo extends StructBase {
    /**
     * poiid is a String, while the request's poiIds list holds Integer values, so matching a
     * record back to a requested id needs a conversion.
     */
    @Field(id = 1, name = "poiid", required = false)
    public String poiid = "";

    @Field(id = 2, name = "phone", required = false)
    public String phone = "";

    @Field(id = 3, name = "dids", required = false)
    public String dids = "";

    @Field(id = 4, name = "poiType", required = false)
    public Integer poiType = 0;

    @Field(id = 5, name = "markNumbers", required = false)
    public Integer markNumbers = 0;

    @Field(id = 6, name = "cityId", required = false)
    public Integer cityId = 0;

    @Field(id = 7, name = "addr", required = false)
    public String addr = "";

    /**
     * lng has id 8 while its partner lat is id 32 further down. Both start at 0.0, so an unset
     * pair reads as the point 0,0 rather than as missing.
     */
    @Field(id = 8, name = "lng", required = false)
    public Double lng = 0.0;

    @Field(id = 9, name = "hasGroup", required = false)
    public Boolean hasGroup = false;

    @Field(id = 10, name = "subwayStationId", required = false)
    public String subwayStationId = "";

    @Field(id = 11, name = "cates", required = false)
    public String cates = "";

    @Field(id = 12, name = "frontImg", required = false)
    public String frontImg = "";

    @Field(id = 13, name = "chooseSitting", required = false)
    public Boolean chooseSitting = false;

    @Field(id = 14, name = "wifi", required = false)
    public Boolean wifi = false;

    @Field(id = 15, name = "areaId", required = false)
    public Integer areaId = 0;

    @Field(id = 16, name = "discount", required = false)
    public String discount = "";

    @Field(id = 17, name = "groupInfo", required = false)
    public Integer groupInfo = 0;

    /**
     * No initializer, so this and every other nested struct or list in the class is null on a new
     * instance and must be null-checked before its contents are read.
     */
    @Field(id = 18, name = "merchantSettleInfo", required = false)
    public MerchantSettleInfo merchantSettleInfo;

    @Field(id = 19, name = "avgPrice", required = false)
    public Double avgPrice = 0.0;

    @Field(id = 20, name = "lowestPrice", required = false)
    public Double lowestPrice = 0.0;

    @Field(id = 21, name = "style", required = false)
    public String style = "";

    @Field(id = 22, name = "openInfo", required = false)
    public String openInfo = "";

    @Field(id = 23, name = "brandId", required = false)
    public Integer brandId = 0;

    @Field(id = 24, name = "brandName", required = false)
    public String brandName = "";

    @Field(id = 25, name = "brandLogo", required = false)
    public String brandLogo = "";

    @Field(id = 26, name = "brandStory", required = false)
    public String brandStory = "";

    @Field(id = 27, name = "featureMenus", required = false)
    public String featureMenus = "";

    @Field(id = 28, name = "avgScore", required = false)
    public Double avgScore = 0.0;

    @Field(id = 29, name = "scoreSource", required = false)
    public Integer scoreSource = 0;

    @Field(id = 30, name = "name", required = false)
    public String name = "";

    @Field(id = 31, name = "parkingInfo", required = false)
    public String parkingInfo = "";

    @Field(id = 32, name = "lat", required = false)
    public Double lat = 0.0;

    /**
     * Starts at -9999 while the other integers here start at 0, so a test against 0 will not tell
     * whether cateId was set.
     */
    @Field(id = 33, name = "cateId", required = false)
    public Integer cateId = -9999;

    @Field(id = 34, name = "introduction", required = false)
    public String introduction = "";

    @Field(id = 35, name = "showType", required = false)
    public String showType = "";

    @Field(id = 36, name = "preferent", required = false)
    public Boolean preferent = false;

    @Field(id = 37, name = "collectionDeals", required = false)
    public List<Deal> collectionDeals;

    @Field(id = 38, name = "isSalon", required = false)
    public Integer isSalon = 0;

    @Field(id = 39, name = "smRecommendingBrands", required = false)
    public String smRecommendingBrands = "";

    @Field(id = 40, name = "preTags", required = false)
    public List<String> preTags;

    @Field(id = 41, name = "isExclusive", required = false)
    public Boolean isExclusive = false;

    /**
     * Unlike the other String fields, couponTitle has no initializer, so it is null rather than
     * empty until assigned.
     */
    @Field(id = 42, name = "couponTitle", required = false)
    public String couponTitle;

    @Field(id = 43, name = "hallTypes", required = false)
    public List<String> hallTypes;

    @Field(id = 44, name = "location", required = false)
    public String location = "";

    @Field(id = 45, name = "status", required = false)
    public Integer status = 0;

    @Field(id = 46, name = "allowRefund", required = false)
    public Integer allowRefund = 0;

    @Field(id = 47, name = "cateName", required = false)
    public String cateName = "";

    @Field(id = 48, name = "areaName", required = false)
    public String areaName = "";

    @Field(id = 49, name = "zlSourceType", required = false)
    public Integer zlSourceType = 0;

    @Field(id = 50, name = "sourceType", required = false)
    public Integer sourceType = 0;

    @Field(id = 51, name = "isSupportAppointment", required = false)
    public Boolean isSupportAppointment = false;

    @Field(id = 52, name = "floor", required = false)
    public String floor = "";

    @Field(id = 53, name = "mallId", required = false)
    public Integer mallId = 0;

    @Field(id = 54, name = "mallName", required = false)
    public String mallName = "";

    @Field(id = 55, name = "hourRoomSpan", required = false)
    public Double hourRoomSpan = 0.0;

    @Field(id = 56, name = "historyCouponCount", required = false)
    public Integer historyCouponCount = 0;

    @Field(id = 57, name = "latestWeekCoupon", required = false)
    public Integer latestWeekCoupon = 0;

    @Field(id = 58, name = "dayRoomSpan", required = false)
    public Integer dayRoomSpan = 0;

    @Field(id = 59, name = "isHot", required = false)
    public Integer isHot = 0;

    @Field(id = 60, name = "iUrl", required = false)
    public String iUrl = "";

    @Field(id = 61, name = "payType", required = false)
    public Integer payType = 0;

    @Field(id = 62, name = "payInfo", required = false)
    public PayInfo payInfo;

    /**
     * The wire name _alias_pay_abstracts differs from the Java name payAbstracts, so anything that
     * matches fields by name must use the wire name.
     */
    @Field(id = 63, name = "_alias_pay_abstracts", required = false)
    public List<PayAbstract> payAbstracts;

    @Field(id = 64, name = "isQueuing", required = false)
    public Integer isQueuing = 0;

    @Field(id = 65, name = "isWaimai", required = false)
    public Integer isWaimai = 0;

    /**
     * tourPlaceName here and Tour.tourPlaceName inside the tour field are separate values, and
     * nothing in these classes keeps them in step.
     */
    @Field(id = 66, name = "tourPlaceName", required = false)
    public String tourPlaceName = "";

    @Field(id = 67, name = "tour", required = false)
    public Tour tour;

    @Field(id = 68, name = "ktvAppointStatus", required = false)
    public Integer ktvAppointStatus = 0;

    @Field(id = 69, name = "ktvLowestPrice", required = false)
    public Double ktvLowestPrice = 0.0;

    @Field(id = 70, name = "ktv", required = false)
    public KTV ktv;

    @Field(id = 71, name = "isNativeSm", required = false)
    public Integer isNativeSm = 0;

    @Field(id = 72, name = "extra", required = false)
    public Extra extra;

    @Field(id = 73, name = "bizloginid", required = false)
    public Integer bizloginid = 0;

    @Field(id = 74, name = "smCampaign", required = false)
    public String smCampaign = "";

    @Field(id = 75, name = "campaignTag", required = false)
    public String campaignTag = "";

    @Field(id = 76, name = "subPois", required = false)
    public List<SubPoi> subPois;

    @Field(id = 77, name = "nearPoi", required = false)
    public NearPoi nearPoi;

    @Field(id = 78, name = "sparkle", required = false)
    public Sparkle sparkle;

    @Field(id = 79, name = "topicList", required = false)
    public TopicList topicList;

    @Field(id = 80, name = "smPromotion", required = false)
    public List<SmPromotionItem> smPromotion;

    @Field(id = 81, name = "newPayInfo", required = false)
    public NewPayInfo newPayInfo;

    @Field(id = 82, name = "showChannel", required = false)
    public String showChannel = "";

    @Field(id = 83, name = "notice", required = false)
    public String notice = "";

    /**
     * dpid, isForeign and showStatus are boxed with no default, so they are null when unset, and
     * auto-unboxing them into int or boolean throws NullPointerException.
     */
    @Field(id = 84, name = "dpid", required = false)
    public Integer dpid;

    @Field(id = 85, name = "isForeign", required = false)
    public Boolean isForeign;

    @Field(id = 86, name = "showStatus", required = false)
    public Integer showStatus;

    /**
     * Android finds a Parcelable's public static CREATOR field by that exact name when reading
     * from a Parcel, so the name and modifiers must stay. The field is raw-typed, so
     * createFromParcel results need a cast to PoiInfo.
     */
    public static final Parcelable.Creator CREATOR = new Creator<PoiInfo>(PoiInfo.class);
}
