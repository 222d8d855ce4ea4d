package com.sankuai.meituan.model.datarequest.voucher;

/**
 * A voucher as the voucher lists show it, whether a plain or a seat voucher.
 */
public interface ShowVoucher {

    String getDiscountDesc();

    String getUniqueKey();

    String getDetailUrl();

    boolean isInfoComplete();

    String getCode();

    long getEndTime();

    double getMinMoney();

    int getPlatform();

    String getLimitDesc();

    String getTitle();

    double getValue();

    long getBeginTime();

    int getBusiness();

    int getVoucherType();

    String getTypeDesc();

    boolean hasBeenUsed();

    boolean isExpired();

    boolean isChecked();

    void setChecked(boolean checked);

    String getDescription();

    boolean isAvailable();

    boolean isPrimaryType();

    boolean isSecondaryType();}

