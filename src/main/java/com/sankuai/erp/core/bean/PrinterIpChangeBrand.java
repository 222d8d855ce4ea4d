/*
 * Pairs a brand key with its display name. Both are set once in the constructor and have no
 * setters, and toString quotes both.
 */
package com.sankuai.erp.core.bean;

/**
 * 支持修改IP的打印机品牌
 */
public class PrinterIpChangeBrand {
    private String brandKey;
    private String brandName;

    public PrinterIpChangeBrand(String brandKey, String brandName) {
        this.brandKey = brandKey;
        this.brandName = brandName;
    }

    public String getBrandKey() {
        return brandKey;
    }

    public String getBrandName() {
        return brandName;
    }

    @Override
    public String toString() {
        return "PrinterIpChangeBrand{brandKey='" + brandKey + "', brandName='" + brandName + "'}";
    }
}
