/*
 * A plain serializable record for one coupon: its face value, the minimum spend to use it, its
 * identifiers, type, name, description, expiry and owner name.
 */
package com.sankuai.saas.store.biz.daxiang.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class CouponMessage implements Serializable {
    public double price;//优惠券面值
    public double limitPrice;// 满多少才能用
    public String activityId;//活动id
    /**
     * A String here, while GeneralCouponMsg.Coupon holds the same id as a long.
     */
    public String poiId;
    public String couponId;//优惠券id
    public int couponType;//优惠券类型
    public String name; //优惠名称
    public String couponDesc;//优惠券描述
    public String expireDate;
    public String userName;//所属人名称
}
