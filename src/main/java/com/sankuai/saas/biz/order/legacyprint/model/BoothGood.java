/*
 * Holds one printable goods line of a booth, with every amount kept as text. isMultiGoods parses
 * the count to tell whether more than one unit is ordered, and logs and falls back to false when
 * the count cannot be parsed.
 */
package com.sankuai.saas.biz.order.legacyprint.model;

import androidx.annotation.Keep;

import com.sankuai.saas.common.util.log.CodeLogger;

import java.io.Serializable;

@Keep
public class BoothGood implements Serializable {
    public String label;
    public String serialNo;
    public String upc;
    public String erp;
    public String name;
    public String price;
    public String spec;
    public String count;
    public String totalAmount;
    public String originPrice;
    public boolean replacing;
    public boolean gift;
    public String pluCode;

    public boolean isMultiGoods() {
        try {
            // Fractional counts such as "1.5" count as multiple, while "1" or "0.5" do not; a null
            // or non-numeric count throws and takes the catch path.
            float parsedCount = Float.parseFloat(count);
            return parsedCount > 1;
        } catch (Exception e) {
            CodeLogger.reportErrorWithDefaultTitle("print", "print", "print_parse_goods_error", null, e);
            return false;
        }
    }
}
