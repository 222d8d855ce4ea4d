/*
 * Enumerates the multimedia reminder kinds, each pairing a fixed numeric type code from 1 to 5
 * with a Chinese display message; getType and getMessage expose the pair and toString prints both.
 */
package com.sankuai.erp.core.bean.media;

/**
 * 多媒体提醒类型
 */
public enum MediaType {
    /**
     * type:1 退菜
     */
    DISH_CANCEL(1, "退菜"),
    /**
     * type:2 催菜
     */
    DISH_PUSH(2, "催菜"),
    /**
     * type:3.菜品重复
     */
    DISH_REPEAT(3, "菜品重复"),

    /**
     * type:4.手动补打
     */
    ORDER_REPEAT(4, "手动补打"),

    /**
     * type:5.订单有备注
     */
    HAS_REMARK(5, "订单有备注");

    /**
     * Numeric code for the reminder; each constant has a distinct value.
     */
    private final int type;

    private final String message;

    MediaType(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MediaType{" +
                "type=" + type +
                ", message='" + message + '\'' +
                '}';
    }
}
