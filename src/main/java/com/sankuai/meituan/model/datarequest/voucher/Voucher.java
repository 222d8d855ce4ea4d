/*
 * Holds one voucher's fields and maps them onto ShowVoucher, in several places through differently
 * named fields. Usage and expiry come from integer flags, and isAvailable combines them without
 * checking the begin time. The integer voucherType, not the type string, decides the primary or
 * secondary answer.
 */
package com.sankuai.meituan.model.datarequest.voucher;

import android.text.TextUtils;

import com.sankuai.meituan.model.NoProguard;

import java.io.Serializable;

@NoProguard
public class Voucher implements ShowVoucher, Serializable {

    // 优惠券ID
    private long id;
    // 折扣类型
    private int discountType;
    /**
     * Text of the discount; isInfoComplete requires it to be non-empty.
     */
    private String discountDesc;
    // 最大减免金额
    private double maxReduce;
    // 优惠券的CID
    private String cid;
    // 优惠券子类型文案
    private String voucheTypeDesc;
    // 优惠券详情页链接
    private String detailUrl;

    // 是否只能在app内使用
    private boolean appOnly;
    // 优惠券的code
    private String code;
    // 优惠券过期时间
    private long endTime;
    // 优惠券是否已过期
    private int expired;
    // 优惠券使用门槛
    private double minMoney;
    // 优惠券所在订单ID
    private long orderId;
    // 优惠券适用平台限制
    private int platformLimit;
    // 优惠券标题
    private String title;
    // 优惠券类型描述
    private String type;
    // 优惠券使用日期
    private long useTime;
    // 优惠券是否使用过
    private int used;
    // 优惠券面值
    private double value;
    // 优惠券生效时间
    private long beginTime;
    // 优惠券所属业务
    private int business;
    // 优惠券类型
    private int voucherType;
    // 优惠券的备注信息
    private String comment;
    // 使用优惠券的订单类型
    private String dealType;
    // 优惠券描述
    private String description;
    // 是否选中
    private boolean checked = false;
    /**
     * Starts false and is changed only through setVerifyOnlyVoucher; no other method here reads
     * it.
     */
    private boolean verifyOnlyVoucher = false;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    @Override
    public String getDiscountDesc() {
        return discountDesc;
    }

    @Override
    public String getUniqueKey() {
        // Joins business and id with an underscore, so business 3 and id 1024 give "3_1024". Two
        // vouchers with equal business and id share a key.
        return getBusiness() + "_" + getId();
    }

    public void setMaxReduce(double maxReduce) {
        this.maxReduce = maxReduce;
    }

    public double getMaxReduce() {
        return maxReduce;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public void setVoucheTypeDesc(String voucheTypeDesc) {
        this.voucheTypeDesc = voucheTypeDesc;
    }

    public String getVoucheTypeDesc() {
        return voucheTypeDesc;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    @Override
    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    public boolean isInfoComplete() {
        boolean noDiscountDesc = TextUtils.isEmpty(getDiscountDesc());
        boolean hasTypeDesc = !TextUtils.isEmpty(getTypeDesc());
        boolean hasTitle = !TextUtils.isEmpty(getTitle());
        // Concatenating a long with "" always gives a non-empty string such as "0", so hasId and
        // hasEndTime are always true. The result therefore rests on the discount description, the
        // type description and the title.
        boolean hasId = !TextUtils.isEmpty(getId() + "");
        boolean hasEndTime = !TextUtils.isEmpty(getEndTime() + "");
        // For example, a voucher with discount text, type text and a title is complete even if its
        // id and end time are 0.
        return !noDiscountDesc && hasTypeDesc && hasTitle && hasId && hasEndTime;
    }

    public boolean isAppOnly() {
        return appOnly;
    }

    public void setAppOnly(boolean appOnly) {
        this.appOnly = appOnly;
    }

    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    @Override
    public double getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(double minMoney) {
        this.minMoney = minMoney;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    @Override
    public int getPlatform() {
        // ShowVoucher's platform is this class's platformLimit field.
        return platformLimit;
    }

    @Override
    public String getLimitDesc() {
        // The limit description is the type string, the same value getType returns.
        return type;
    }

    public void setPlatformLimit(int platformLimit) {
        this.platformLimit = platformLimit;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    @Override
    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    @Override
    public int getBusiness() {
        return business;
    }

    public void setBusiness(int business) {
        this.business = business;
    }

    @Override
    public int getVoucherType() {
        return voucherType;
    }

    @Override
    public String getTypeDesc() {
        // The type description is the voucheTypeDesc field, not the type string.
        return voucheTypeDesc;
    }

    public void setVoucherType(int voucherType) {
        this.voucherType = voucherType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    @Override
    public boolean hasBeenUsed() {
        // Only 1 means used; 0, 2 or any other value counts as unused.
        return used == 1;
    }

    @Override
    public boolean isExpired() {
        // Only 1 means expired; this flag is not derived from endTime.
        return expired == 1;
    }

    public boolean isStarted() {
        // beginTime 以秒为单位
        long curTime = System.currentTimeMillis() / 1000;
        // Started from the begin second itself onward: a beginTime of 1000 and a current time of
        // 1000.9 seconds gives 1000 >= 1000, which is true. A beginTime of 0, the default, is
        // always started.
        return curTime >= beginTime;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isVerifyOnlyVoucher() {
        return verifyOnlyVoucher;
    }

    public void setVerifyOnlyVoucher(boolean verifyOnlyVoucher) {
        this.verifyOnlyVoucher = verifyOnlyVoucher;
    }

    @Override
    public boolean isAvailable() {
        // Availability ignores isStarted, so a voucher whose beginTime is still ahead can be
        // available.
        return !hasBeenUsed() && !isExpired();
    }

    @Override
    public boolean isPrimaryType() {
        // voucherType 0 is primary and 1 is secondary, whereas SeatVoucher uses 1 and 2 for the
        // same two answers.
        return voucherType == 0;
    }

    @Override
    public boolean isSecondaryType() {
        return voucherType == 1;
    }
}
