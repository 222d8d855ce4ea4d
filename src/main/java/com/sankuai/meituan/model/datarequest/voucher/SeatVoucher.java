/*
 * Holds one seat voucher and exposes it through the ShowVoucher interface. Usage comes from the
 * used flag and expiry from the remaining time in leftTime, and isAvailable combines the two. The
 * integer type decides the primary or secondary answer and is also returned as the voucher type.
 */
package com.sankuai.meituan.model.datarequest.voucher;

import com.sankuai.meituan.model.NoProguard;

import java.io.Serializable;

@NoProguard
public class SeatVoucher implements ShowVoucher, Serializable {

	/**
	 * 1 counts as primary and 2 as secondary; any other value is neither.
	 */
	private int type;

	protected String code = "";

	private String subType = "";

	/**
	 * 优惠券面额
	 */
	protected double value;

	/**
	 * 使用门槛
	 */
	protected double minMoney;

	/**
	 * 已用
	 */
	private boolean used;

	/**
	 * 订单号
	 */
	protected long orderId;

	/**
	 * 使用时间
	 */
	protected long useTime;

	protected long endTime;

	private String limitDesc = "";

	/**
	 * 优惠券倒计时
	 */
	private long leftTime;

	/**
	 * 优惠券倒计时文案
	 */
	private String leftDesc = "";

	/**
	 * 优惠券所在平台
	 */
	private int platform;

	private int business;

	/**
	 * Selection state, set only through setChecked and independent of the voucher's other fields.
	 */
	private boolean checked;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

    @Override
	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

    @Override
	public double getMinMoney() {
		return minMoney;
	}

	public void setMinMoney(double minMoney) {
		this.minMoney = minMoney;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	@Override
	public boolean hasBeenUsed() {
		// Same flag as isUsed.
		return used;
	}

	/**
	 * 判断是否无效
	 * @return true：无效；false：有效
	 */
	@Override
	public boolean isExpired() {
		// A leftTime of zero, the default, already counts as expired, as does any negative value;
		// endTime is not consulted.
		return leftTime <= 0;
	}

    @Override
    public boolean isAvailable() {
        // For example, used false with a leftTime of 30 is available, while a leftTime of 0 is
        // not.
        return !hasBeenUsed() && !isExpired();
    }

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

    @Override
	public String getLimitDesc() {
		return limitDesc;
	}

	public void setLimitDesc(String limitDesc) {
		this.limitDesc = limitDesc;
	}

	public long getLeftTime() {
		return leftTime;
	}

	public void setLeftTime(long leftTime) {
		this.leftTime = leftTime;
	}

	public String getLeftDesc() {
		return leftDesc;
	}

	public void setLeftDesc(String leftDesc) {
		this.leftDesc = leftDesc;
	}

    @Override
	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

    @Override
	public int getBusiness() {
		return business;
	}

	public void setBusiness(int business) {
		this.business = business;
	}

    @Override
    public boolean isPrimaryType() {
        return type == 1;
    }

    @Override
    public boolean isSecondaryType() {
        return type == 2;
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
    public int getVoucherType() {
        // Returns the same type field that isPrimaryType and isSecondaryType test.
        return type;
    }

    @Override
    public boolean isInfoComplete() {
        // Always false, so this voucher never reports complete information.
        return false;
    }

    @Override
    public String getDiscountDesc() {
        // This and the following text getters return null, and getBeginTime returns 0, for every
        // seat voucher.
        return null;
    }

    @Override
    public String getUniqueKey() {
        return null;
    }

    @Override
    public long getBeginTime() {
        return 0;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getTypeDesc() {
        return null;
    }

    @Override
    public String getDetailUrl() {
        return null;
    }
}
