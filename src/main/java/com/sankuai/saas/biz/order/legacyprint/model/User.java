/*
 * Customer details for the receipt; getRemark returns the remark with CRLF pairs removed, or an
 * empty string when it is null or empty.
 */
package com.sankuai.saas.biz.order.legacyprint.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class User implements Serializable {
    public String name;
    public String address;//配送地址
    public String phone;
    public String phoneTailNo;//电话最后四位

    public String remark;//订单备注

    public String getRemark() {
        if (TextUtils.isEmpty(remark)) {
            return "";
        }
        // Only the exact pair \r\n is removed, so a lone \n or \r stays in the text.
        return remark.replaceAll("\r\n", "");
    }

}
