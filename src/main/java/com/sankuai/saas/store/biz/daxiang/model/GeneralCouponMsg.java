/*
 * Outgoing coupon message: an envelope whose type is fixed at 104 by its constructor, plus a
 * Coupon payload. The payload is built from a React Native map by converting it to an org.json
 * object and letting Gson map its keys onto the Coupon fields.
 */
package com.sankuai.saas.store.biz.daxiang.model;

import androidx.annotation.Keep;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.mrn.ReadableMapUtils;

import java.io.Serializable;

import org.json.JSONObject;

@Keep
public class GeneralCouponMsg implements Serializable {
    /**
     * The constructor copies this into type, so every new instance is already tagged as a coupon
     * message.
     */
    public static final int COUPON_MSG_TYPE = 104;
    public int type; //优惠券消息为104
    public Coupon data;

    @Keep
    public static class Coupon implements Serializable {
        public double price;//优惠券面值
        public double limitPrice;// 满多少才能用
        public String activityId;
        public long poiId;
        /**
         * poiId and userId are longs, so the map's values must be numbers that Gson can read as
         * longs, or the conversion fails and null is returned.
         */
        public long userId;
        public String couponId;//优惠券id
        public int couponType;//优惠券类型
        public String name; //优惠名称
        public String expireDate;//过期时间
        public String userName;//所属人名称
        public int validDays;//有效天数

        /**
         * Gson matches JSON keys to field names, so keys with no matching field are ignored and
         * absent keys leave the default value (0, 0.0 or null). Any failure, whether in the map
         * conversion or in Gson, is logged and yields null.
         */
        public static Coupon fromReadableMap(ReadableMap readableMap) {
            Coupon coupon;
            try {
                JSONObject jsonObject = ReadableMapUtils.toJsonObject(readableMap);
                coupon = new Gson().fromJson(jsonObject.toString(), Coupon.class);
            } catch (Exception e) {
                SaLogger.errorWithThrowable("GeneralCouponMsg","fromReadableMap exception",e);
                return null;
            }

            return coupon;
        }
    }

    /**
     * Sets type but leaves data null; the caller must assign a Coupon before the message is
     * serialized.
     */
    public GeneralCouponMsg() {
        this.type = COUPON_MSG_TYPE;
    }
}
